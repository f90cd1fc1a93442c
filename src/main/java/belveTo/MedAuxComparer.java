package belveTo;

/** classe usada para ordenar k objectos de tipo MedicamentoAuxInfo
 */

public class MedAuxComparer implements IComparer {
    
    private MedicamentoComparer medComparer = new MedicamentoComparer();       
    
    /**
     * Orders only by verboseRecord, using MedicamentoComparer's rules. Both arguments must be
     * MedicamentoAuxInfo.
     */
    public int compare(Object o1, Object o2) {                
        return  medComparer.compare( ((MedicamentoAuxInfo)o1).verboseRecord, 
                                     ((MedicamentoAuxInfo)o2).verboseRecord);
    }
    
}
