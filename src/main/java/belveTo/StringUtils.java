package belveTo;

import java.io.IOException;
import java.io.Reader;

public class StringUtils {
	static boolean lineEndFound = false; // marca se findou uma linha...
    /**
     * Read a single line from reader
     * @param in Reader
     * @return String line, or null if the end of stream has been reached or the line is empty
     * @throws IOException if io- error occurs
     */
     public static String readLine(Reader in)
             throws IOException {
         StringBuffer sb = new StringBuffer();
         int c;
         lineEndFound=false;
         while ((c = in.read()) != -1) { // ler para variavel inteira a proxima linha
             if (c == '\n') {lineEndFound=true; break; }
             else if (c == '\r') continue;
             sb.append((char) c); // fazer cast de volta para char e colocar no stringbuffer
         }
         if (sb.length() == 0) {
             return null;
         }
         return sb.toString(); // devolver string correspondente
     }
     
     // consome uma linha de um stringbuffer... tratar fim de linha \n ou \r\n...
     // devolve a linha sem o fim de linha, ou null se o buffer nao tiver uma linha completa
     public static StringBuffer consumeLineFromStringBuffer(StringBuffer sb) {
    	 return consumeLineFromStringBuffer(sb, null);
     }
     public static StringBuffer consumeLineFromStringBuffer(StringBuffer sb, int[] totaldeleted ) {
    	 StringBuffer dest=new StringBuffer();
    	 int i=0;
    	 int c;
         lineEndFound=false;
         while ((i<sb.length())) {
             c=sb.charAt(i++); // obter char e incrementar index
             if (c == '\n') {lineEndFound=true; break; } // encontrou fim de linha...
             else if (c == '\r') continue; // ignorar cr
             dest.append((char) c); // fazer cast de volta para char e colocar no stringbuffer
         }
         if (!lineEndFound) { // se nao encontrou fim de linha, nao fazer nada...
        	 return null;
         }
         // encontrou fim de linha,  apagar reg e preencher resultado
        	 sb.delete(0, i);
        	 if (totaldeleted!=null) {
        		 totaldeleted[0]+=i;
        	 }
         return dest; // devolver linha consumida
     }   

}
