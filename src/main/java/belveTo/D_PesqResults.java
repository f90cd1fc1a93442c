/*
 * Final step of the search wizard: it lists the medicines that match the earlier filters, records
 * the one picked and opens its detail screen. getValuesForChoice asks the parent wizard to run the
 * search and copies each result's record string, in order, into the static searchResult. On
 * select, setValueChosen passes the list index to the wizard's selectMedicamento, and then a
 * D_MedicamentoDetail is built from the same wizard. onShow sets a ticker that sums up the filters
 * chosen in earlier steps.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStoreException;

public class D_PesqResults extends D_PesqGeneric implements CommandListener{
  
  /**
   * Static, so each search overwrites it and every instance shares it; entry i is the record
   * string of search result i.
   */
  public static String[] searchResult=null;  

  public String getTitleForChoice() {    
    return "Medicamento";
  }

  public String[] getValuesForChoice() throws Exception{
    BelveToMidlet.debugAlert("D_PesqResults : getValuesForChoice");
    MedicamentoAuxInfo[] search = parentWizard.searchDB();
    BelveToMidlet.debugAlert("D_PesqResults getValuesForChoice() 1");
    searchResult = new String[search.length];
    // Positions are kept one-to-one with the search results, so the list index later given to
    // selectMedicamento points at the same result.
    for (int i = 0; i < search.length; i++) {
      searchResult[i]=search[i].record;
    }
    BelveToMidlet.debugAlert("D_PesqResults getValuesForChoice() 2");
    return searchResult;
  }

  public void setValueChosen(String valueChosen) throws RecordStoreException, IOException{

    // The valueChosen argument is ignored; the pick is identified only by its list index, which
    // relies on the list order matching the search order.
    parentWizard.selectMedicamento(getSelectedIndex());
    
  }
    
  public String getFormName() {
    return "D_PesqResults";
  }

  public D_PesqResults() {
    // Prev and next names start as null; FormFactory sets them after construction.
    this(null,null);
  }
  
  protected void executeSelectCommandAction(Command c, Displayable d) throws Exception{
    BelveToMidlet.debugAlert("escolheu " +  
        this.getTitleForChoice() +":"+ this.valuesForChoice[this.getSelectedIndex()]);
    
    // Runs before D_MedicamentoDetail is built from the same wizard, so the wizard already holds
    // the chosen medicine when the detail screen is created.
    this.setValueChosen(null);
    display.setCurrent(new D_MedicamentoDetail(this.parentWizard));

  }
  
  protected void onShow() throws Exception{
    super.onShow();
    
    StringBuffer sb=new StringBuffer();
    sb.append("Formato: EMB;PVP;Comp;Dose;FF;Empresa; ");
    sb.append("Escolheu: ");
    if (parentWizard.grupoSelected!=null){
      sb.append("GFT:");
      sb.append(parentWizard.grupoSelected);
    } else {
      sb.append("GFT:TODOS");        
    }
    sb.append("; ");
    if (parentWizard.subGrupoSelected!=null){
      sb.append("SGFT:");
      sb.append(parentWizard.subGrupoSelected);
    } else {
      sb.append("SGFT:TODOS");        
    }
    sb.append("; ");
    if (parentWizard.dciGenericoSelected!=null){
      sb.append("DCI:");
      sb.append(parentWizard.dciGenericoSelected);
    } else {
      sb.append("DCI:TODOS");        
    }
    sb.append("; ");
    if (parentWizard.dosagemSelected!=null){
      sb.append("Dose:");
      sb.append(parentWizard.dosagemSelected);
    } else {
      sb.append("Dose:TODAS");        
    }
    sb.append("; ");
    if (parentWizard.formaFarmaceuticaSelected!=null){
      sb.append("FF:");
      sb.append(parentWizard.formaFarmaceuticaSelected);
    } else {
      sb.append("FF:TODAS");        
    }
      
    Ticker t = new Ticker(sb.toString());
    this.setTicker(t);
    
  }
  
  void addCommands() {
    // With no results only back is added, so select can never index into an empty list.
    if (this.valuesForChoice!=null && this.valuesForChoice.length!=0){
      addCommand(BelveToMidlet.selectCommand);
      addCommand(BelveToMidlet.backCommand);
    } else {
      addCommand(BelveToMidlet.backCommand);
    }
  }
  
  public D_PesqResults(String prevFormName, String nextFormName) {
    super("Escolher Medicamento", prevFormName,nextFormName);
  }

}
