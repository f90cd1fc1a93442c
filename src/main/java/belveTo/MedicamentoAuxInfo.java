/*
 * Plain holder pairing a raw record with its verbose text and matched medicine id.
 */
package belveTo;

public class MedicamentoAuxInfo {
    
    public String record;
    
    public int idMedicamentoEncontrado; // idMedicamento que corresponde
    
    public String verboseRecord;
    
}
