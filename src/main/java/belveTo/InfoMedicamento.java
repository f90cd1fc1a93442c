package belveTo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.StringItem;

/** Represents an information record.
 *  Declares data fields and the methods to create and manage them.
 *  Data fields are declared as static, i.e., one per <em>class</em>.
 */

class InfoMedicamento {
    public static int id;
    public static String subGrupo;
    public static String grupo;
    public static String dciGenerico;
    public static String dosagem;
    public static String forma;
    public static String dimensao;
    public static String titular;
    public static String preco;
    public static String taxaComp;
    public static String numRegisto;

    /** Parses a text line into this class' data fields.
     *  Everything up to the first ',' is skipped; the fields that follow
     *  are separated by ';', starting with the record <code>id</code>.
     *  @param linha    The line to be parsed
     */
    public static void parse(String linha)  {
        int i=0;
        char c;
        StringBuffer sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ',') // Aqui ao ler so le apra nao chegar ao fim
        {
        } //while
        
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        id = Integer.parseInt(sb.toString());
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        grupo =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        subGrupo =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        dciGenerico =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        dosagem =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        forma =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        dimensao =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        titular =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        preco =sb.toString();
        sb = new StringBuffer();
        while((c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        taxaComp =sb.toString();
        sb = new StringBuffer();
        // O ultimo campo acaba no ';' ou no fim da linha
        while(i < linha.length() && (c = linha.charAt(i++)) != ';') // Aqui ao ler so le apra nao chegar ao fim
        {
            sb.append(c);
        } //while
        numRegisto =sb.toString();
    }

    /** Selects and returns this class' field data prepared to use with
     *  <code>choiceGroup</code> as a <code>String</code> array.
     *  @return array of <code>StringItem</code> objects representing
     *  all data fields in the record
     */

    static StringItem[] ToStrings() {
        StringItem[] all = new StringItem[10];
        int i = 0;
        all[i++] = new StringItem("GFT:", grupo);
        all[i++] = new StringItem("SGFT:", subGrupo);
        all[i++] = new StringItem("DCI:", dciGenerico);
        all[i++] = new StringItem("Dose:", dosagem);
        all[i++] = new StringItem("FF:", forma);
        all[i++] = new StringItem("EMB:", dimensao);
        all[i++] = new StringItem("Empresa:", titular);
        all[i++] = new StringItem("PVP:", preco);
        all[i++] = new StringItem("Comp:", taxaComp);
        all[i++] = new StringItem("NREG:", numRegisto);

        return all;
    }

    /** Read a (serialized) record from a persistent storage and updates
     *  this class' fields.
     *  @param in    The <code>DataInputStream</code> that reads from
     *               the persistent storage
     *  @throws IOException
     */
    static void readRecordFromStream(DataInputStream in) throws IOException {
        id = Integer.parseInt(in.readUTF());
        grupo = in.readUTF();
        subGrupo = in.readUTF();
        dciGenerico = in.readUTF();
        dosagem = in.readUTF();
        forma = in.readUTF();
        dimensao = in.readUTF();
        titular = in.readUTF();
        preco = in.readUTF();
        taxaComp = in.readUTF();
        numRegisto = in.readUTF();
    }

    /** Parses the given line into the current data, and writes
     *  the record to a persistent storage
     *  @param linha The line to be parsed
     *  @param out   The <code>DataOutputStream</code> that writes
     *               to the persistent storage
     *  @return The current record <code>id</code>
     *  @throws IOException
     */
    static int writeRecordToStream(String linha, DataOutputStream out)
    throws IOException {
        parse(linha);
        out.writeUTF(Integer.toString(id));
        out.writeUTF(grupo);
        out.writeUTF(subGrupo);
        out.writeUTF(dciGenerico);
        out.writeUTF(dosagem);
        out.writeUTF(forma);
        out.writeUTF(dimensao);
        out.writeUTF(titular);
        out.writeUTF(preco);
        out.writeUTF(taxaComp);
        out.writeUTF(numRegisto);
        return id;
    }
}
