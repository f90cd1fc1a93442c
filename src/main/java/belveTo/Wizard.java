/*
 * Drives a multi-screen medicine search. Each screen is built by name through FormFactory, and a
 * D_PesqGeneric screen supplies the names of the next and previous screens for goToNextForm and
 * goToPrevForm. The screens fill the public selection fields, which matches uses as a RecordFilter
 * over raw records. searchDB queries midlet.db by the selected DCI and turns each record into
 * display strings. Results go into a static array shared by every Wizard, so selectMedicamento can
 * only use indices from the latest searchDB. Parsing goes through InfoMedicamento's static fields,
 * so each parse overwrites the previous one.
 */
package belveTo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

class Wizard implements RecordFilter {

	
    /**
     * Search criteria set by the screens, where null means not chosen. matches compares group,
     * subgroup and DCI with equals on the record value, so a null there rejects every record,
     * while dosage and form filter only when set.
     */
    public String dciGenericoSelected = null;
    public String grupoSelected = null;
    public String subGrupoSelected = null;
    public String formaFarmaceuticaSelected = null;
    public String dosagemSelected = null;
    
    /**
     * Screen shown now; navigation reads the next and previous names from it, so it must be a
     * D_PesqGeneric for those calls to move.
     */
    private Displayable currentDisplayable;
    String[] displayablesNames=null;
    /**
     * Form name that exit passes to FormFactory to return to the screen that opened the wizard.
     */
    public String wizardCaller;
	private BelveToMidlet midlet = BelveToMidlet.getInstance();
	private Display display;
	
	/**
	 * Static, so the latest search results are shared across instances; stays null until searchDB
	 * runs, and selectMedicamento indexes into it.
	 */
	private static MedicamentoAuxInfo[] medicamentosAux=null;
	/**
	 * Reset by clearSearch and at the start of searchDB, and incremented by matches for each
	 * accepted record.
	 */
	private int numMedicamentosEncontrados=0; // usado para limitar o max de records

	public Displayable getCurrentDisplayable() {
		return currentDisplayable;
	}



	public void setCurrentDisplayable(Displayable currentDisplayable) {
		this.currentDisplayable = currentDisplayable;
	}
	

    /**
     * An empty name array throws WizardException before any screen is built; otherwise builds the
     * first named screen, clears all criteria and registers itself on the midlet as the active
     * wizard.
     */
    public Wizard(String[] displayablesNames, String wizardCaller) throws Exception {
    	super();
		display = Display.getDisplay(midlet);
        this.displayablesNames = displayablesNames;
        if (displayablesNames.length < 1)
            throw new WizardException("erro a criar wizard: displayables.length < 1");

        setCurrentDisplayable(FormFactory.CreateForm(displayablesNames[0], this));

        clearSearch();
        midlet.wizard = this;
        numMedicamentosEncontrados=0;
        
        this.wizardCaller = wizardCaller;
    }

    public void clearSearch() {
        grupoSelected = null;
        subGrupoSelected = null;
        dciGenericoSelected = null;
        formaFarmaceuticaSelected = null;
        dosagemSelected = null;
        numMedicamentosEncontrados=0;
    }

    /**
     * Takes the record id stored at indice in the sorted results of the last searchDB and passes
     * it with the current DCI to the database; indice must lie within that array.
     */
    public void selectMedicamento(int indice) throws RecordStoreException, RecordStoreNotOpenException, IOException
    {
    	System.out.print("dciGenericoSelected="+dciGenericoSelected);
        int recordId = medicamentosAux[indice].idMedicamentoEncontrado;
        midlet.db.updateInfoMedicamentoById(dciGenericoSelected, recordId);
    }


    /**
     * Builds a new screen instance on each call instead of reusing one, makes it current, runs its
     * onShow hook when it is a D_PesqGeneric, then displays it.
     */
    private void goToForm(String formName) throws Exception
    {
    	Displayable dp = FormFactory.CreateForm(formName, this);
        setCurrentDisplayable(dp);
        if( dp instanceof D_PesqGeneric ){
			((D_PesqGeneric)dp).onShow();
		}
        display.setCurrent(dp);
    }

    /**
     * Shows a freshly built caller screen but leaves currentDisplayable unchanged.
     */
    public void exit() throws Exception
    {
    	Displayable dp = FormFactory.CreateForm(wizardCaller, this);
        display.setCurrent(dp);
    }

    /**
     * Does nothing when no screen is current or the current one is not a D_PesqGeneric.
     */
    public void goToNextForm() throws Exception
    {
    	
        if (currentDisplayable != null)
        {
			
			if( currentDisplayable instanceof D_PesqGeneric ){
				String nextFormName = ((D_PesqGeneric)currentDisplayable).nextFormName;
	            goToForm(nextFormName); 
			}
        }
        
    }
    public void goToPrevForm() throws Exception
    {
    	
        if (currentDisplayable != null)
        {
        	if( currentDisplayable instanceof D_PesqGeneric ){
        		String prevFormName = ((D_PesqGeneric)currentDisplayable).prevFormName;
        		goToForm(prevFormName); 
        	}
        }
        
    }


    /**
     * Redisplays the current screen, running onShow first when it is a D_PesqGeneric; does nothing
     * if none is set.
     */
    public void show() throws Exception
    { 
        if (currentDisplayable != null)
        {
			if( currentDisplayable instanceof D_PesqGeneric ){
				((D_PesqGeneric)currentDisplayable).onShow();
			}
            display.setCurrent(currentDisplayable);
        }
    }

    public MedicamentoAuxInfo[] searchDB() throws RecordStoreNotOpenException, RecordStoreException, IOException
    {
    	// Starts the counter at zero so the MAX_RESULT_PESQ cap checked in matches counts from
    	// zero for this search.
    	numMedicamentosEncontrados=0;
    	midlet.debugAlert("wizard.searchDB() a procura de medicamentos com dci="+dciGenericoSelected);
        RecordEnumeration recEnum = midlet.db.searchMedicamentos(dciGenericoSelected);
        midlet.debugAlert("ha "+recEnum.numRecords()+" na db pesq");
        int indiceMedicamentoAux=0;
        // Sized from numRecords and filled with empty entries so the loop below can write fields
        // by index.
        medicamentosAux = new MedicamentoAuxInfo[recEnum.numRecords()];
        midlet.debugAlert("searchDB() 1...");
       
        for (int i=0; i<medicamentosAux.length; i++){
        	medicamentosAux[i] = new MedicamentoAuxInfo();
        }
        
        while (recEnum.hasNextElement())
        {
            byte[] recordData = recEnum.nextRecord();
            midlet.debugAlert("searchDB() 2...");

            // Parsing fills InfoMedicamento's static fields, which the lines below read as the
            // current record.
            InfoMedicamento.readRecordFromStream(
                new DataInputStream(new ByteArrayInputStream(recordData)));

            midlet.debugAlert("searchDB() 3...");
            
            medicamentosAux[indiceMedicamentoAux].idMedicamentoEncontrado = InfoMedicamento.id;

        	// Two forms of the same row: a compact one joined by semicolons and a labelled one.
        	// With dosage unset and form selected, size 20, price 5.5, rate 69, dosage 500mg and
        	// holder T give 20;5.5;69;500mg;T and EMB:20; PVP:5.5; Comp:69; Dose:500mg; Empresa:T.
        	StringBuffer bufferRecords = new StringBuffer();
            StringBuffer bufferRecordsVerbose = new StringBuffer();
            
            
            bufferRecordsVerbose.append("EMB:");
            bufferRecords.append(InfoMedicamento.dimensao);
            bufferRecordsVerbose.append(InfoMedicamento.dimensao);
         
            bufferRecords.append(";");
            bufferRecordsVerbose.append("; ");
            bufferRecordsVerbose.append("PVP:");
            
            
            
            bufferRecords.append(InfoMedicamento.preco);
            bufferRecordsVerbose.append(InfoMedicamento.preco);

            midlet.debugAlert("searchDB() 4...");
            
            
            bufferRecords.append(";");
            bufferRecordsVerbose.append("; ");
            bufferRecordsVerbose.append("Comp:");
            bufferRecords.append(InfoMedicamento.taxaComp);
            bufferRecordsVerbose.append(InfoMedicamento.taxaComp);

            // dosagem
            boolean needNextSemicolonInd = true;
            // The dosage and form columns appear only when that criterion is unset.
            if( dosagemSelected == null ){
	        	if ( needNextSemicolonInd ){
	        		bufferRecords.append(";");
	        		bufferRecordsVerbose.append("; ");
	        	}
	            bufferRecordsVerbose.append("Dose:");
	            bufferRecords.append(InfoMedicamento.dosagem);
	            bufferRecordsVerbose.append(InfoMedicamento.dosagem);
	            needNextSemicolonInd = true;
            }
            
            // forma
            if( formaFarmaceuticaSelected == null ){
	            if( needNextSemicolonInd ) {
	            	bufferRecords.append(";");
		            bufferRecordsVerbose.append("; ");
	            }
                bufferRecordsVerbose.append("FF:");
                bufferRecords.append(InfoMedicamento.forma);
                bufferRecordsVerbose.append(InfoMedicamento.forma);
            }
            
            // The holder column always ends the row after its own separator.
            bufferRecords.append(";");
            bufferRecordsVerbose.append("; ");
            // titular
            bufferRecordsVerbose.append("Empresa:");
            bufferRecords.append(InfoMedicamento.titular);
            bufferRecordsVerbose.append(InfoMedicamento.titular);
            
            
            medicamentosAux[indiceMedicamentoAux].verboseRecord = bufferRecordsVerbose.toString();
            medicamentosAux[indiceMedicamentoAux].record = bufferRecords.toString();

            indiceMedicamentoAux++;
        }//while
        
        midlet.debugAlert("searchDB() 5...");
        // Releases the enumeration once all records are read.
        recEnum.destroy();
        midlet.debugAlert("searchDB() 6...");

        // ordenar resultados
        if( medicamentosAux.length > 1 )
        	HeapSort.heapsort(medicamentosAux, new MedAuxComparer() );
        
        midlet.debugAlert("searchDB() 7...");
        System.out.flush();
        
        return medicamentosAux;
    }//searchDB

    /**
     * Prints each id followed by a space, with no trailing newline.
     */
    private void dump(Integer[] ids){
    	for( int i=0; i<ids.length; i++)
    		System.out.print(""+ids[i].intValue()+" ");
    }
    
   
    
    
     /**
      * Returns false once MAX_RESULT_PESQ records have been accepted, when the record cannot be
      * parsed, or when any criterion differs. Otherwise it counts the record and accepts it.
      */
     public boolean matches(byte[] candidate){
    	if( numMedicamentosEncontrados >= midlet.MAX_RESULT_PESQ )
    		return false;
    	
    	// Both streams are closed in finally whether parsing succeeds or fails, and close errors
    	// are ignored.
    	ByteArrayInputStream in = new ByteArrayInputStream(candidate);
    	DataInputStream din = new DataInputStream(in);
       
    	try{
    		 InfoMedicamento.readRecordFromStream(din);
    	}catch(Exception e){
    		midlet.debugAlert(e.getMessage());
    		e.printStackTrace();
    		return false;
    	}finally{
    		try{
    			if( din != null )
    				din.close();
    			if( in != null )
    				in.close();
    		}catch(Exception e){}
    	}
     
        // descarta resultados com diferentes grupos
       if( !InfoMedicamento.grupo.equals(grupoSelected) )
    	   return false;
       
       // descarta outros subgrupos
       if (!InfoMedicamento.subGrupo.equals(subGrupoSelected))
           return false;
       
       if( !InfoMedicamento.dciGenerico.equals(dciGenericoSelected) )
           return false;
       
       // Dosage and form are compared only when a value was chosen, so leaving them null accepts
       // any value.
       if( (dosagemSelected != null) && !(InfoMedicamento.dosagem.equals(dosagemSelected)) )
           return false;
       
       if( (formaFarmaceuticaSelected != null) && !(InfoMedicamento.forma.equals(formaFarmaceuticaSelected)) )
           return false;
       
    	   // Counted only after every check passes, so rejected records do not use up the cap.
    	   numMedicamentosEncontrados++;
    	   return true;
    }
}//classe
