/*
 * Wizard step that lists the subgroups of the group picked in the previous step. The chosen name
 * is stored in the wizard's subGrupoSelected, and then the wizard moves on to its next form.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class D_PesqSubGrupo extends D_PesqGeneric implements CommandListener{

  public String getTitleForChoice() {    
    return "Sub-Grupo";
  }

  public String[] getValuesForChoice() throws Exception{
    // Reads grupoSelected, which the group step leaves on the shared wizard, so this list depends
    // on that earlier choice.
    return BelveToMidlet.metadb.getAllSubGrupoForGrupo(parentWizard.grupoSelected);
  }

  public void setValueChosen(String valueChosen){
    parentWizard.subGrupoSelected=valueChosen;
  }
  
  protected void executeSelectCommandAction(Command c, Displayable d) throws Exception{
    BelveToMidlet.debugAlert("escolheu " + getTitleForChoice() +":" 
          + valuesForChoice[getSelectedIndex()]);    
    // Stores the value before goToNextForm, so the next form sees the new subgroup.
    setValueChosen(valuesForChoice[getSelectedIndex()]);
    
    parentWizard.goToNextForm();
  }
  
  public String getFormName() {
    return "D_PesqSubGrupo";
  }

  public D_PesqSubGrupo() {
    this(null,null);
  }
  
  public D_PesqSubGrupo(String prevFormName, String nextFormName) {
    super("Escolher Sub-Grupo", prevFormName,nextFormName);
  }

}
