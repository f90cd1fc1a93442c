/*
 * Orders medicine description strings by reimbursement rate, then price, then holder name. Each
 * value is extracted from a labelled field inside the string, and compare runs
 * findTaxaPrecoTitular on both strings before comparing.
 */
package belveTo;

/** classe usada para ordenar k vectores de String's que descrevem um medicamento
 */

public class MedicamentoComparer implements IComparer {
        
    /**
     * Each field is read from just after its label: the rate up to '%', PVP up to ';', and Empresa
     * up to ';' or the end of the string. The rate and PVP must be terminated, otherwise charAt
     * throws.
     */
    private void findTaxaPrecoTitular(String strMedicamento, StringBuffer taxaOut, StringBuffer precoOut, StringBuffer titularOut) {
        char c;                        
        // encontrar taxa = "Comp:N%"
        int i = strMedicamento.indexOf("Comp:") + 5;
        while( (c=strMedicamento.charAt(i)) != '%' ) {
            taxaOut.append(c);
            i++;
        }                
        // encontrar PVP = "PVP:X.X;"
        i = strMedicamento.indexOf("PVP:") + 4;
        while( (c=strMedicamento.charAt(i)) != ';' ) {
            precoOut.append(c);
            i++;
        }
        // encontrar titular = "Empresa:XXXXX;"
        i = strMedicamento.indexOf("Empresa:") + 8;
        while( i < strMedicamento.length() && (c=strMedicamento.charAt(i)) != ';' ) {
            titularOut.append(c);
            i++;
        }
    }

    public int compare(Object o1, Object o2) {
        StringBuffer taxa1 = new StringBuffer();            
        StringBuffer preco1 = new StringBuffer();
        StringBuffer titular1 = new StringBuffer();
        
        findTaxaPrecoTitular((String)o1, taxa1, preco1, titular1);
        
        StringBuffer taxa2 = new StringBuffer();
        StringBuffer preco2 = new StringBuffer();
        StringBuffer titular2 = new StringBuffer();
        
        findTaxaPrecoTitular((String)o2, taxa2, preco2, titular2);
                
        int t1 = Integer.parseInt(taxa1.toString());            
        int t2 = Integer.parseInt(taxa2.toString());
        
        // A higher rate sorts first: "Comp:69%" against "Comp:37%" returns -1.
        if (t1 > t2) { return -1; }
        if (t1 < t2) { return 1; }
                
        // taxas iguais... comparar precos
        Float x = Float.parse(preco1.toString(), 10);
        Float y = Float.parse(preco2.toString(), 10);
        
        // With equal rates the lower price sorts first, compared with Float's Less and Great.
        if (x.Less(y)) {
            return -1;
        }
        
        if (x.Great(y)) {
            return 1;            
        }
        
        // taxas e precos iguais... comparar titular, para uniformidade                
        int c = titular1.toString().toLowerCase().compareTo(titular2.toString().toLowerCase());
        if (c < 0) {
            return -1;
        }
        else if (c > 0) {
            return 1;
        }        
        return 0;
    }
    
}
