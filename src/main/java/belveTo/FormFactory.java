/*
 * Builds a wizard screen from its name and links it into the wizard's ordered displayablesNames.
 * Null or "D_Inicial" returns a plain initial screen with no links. Any other unknown name throws.
 * Known search forms get their prev and next names from their neighbours in the list, with
 * wizardCaller used at either end, and then receive the wizard.
 */
package belveTo;

import javax.microedition.lcdui.Displayable;

public class FormFactory {
  public static Displayable CreateForm(String name, Wizard wizard) throws Exception {
    Displayable d = null;
    if (name==null) return new D_Inicial();
    if (name.equals("D_Inicial")) {
      return new D_Inicial();
    }
    if (name.equals("D_PesqGrupo")) {
      d = new D_PesqGrupo();
    } else if (name.equals("D_PesqSubGrupo"))
      d = new D_PesqSubGrupo();
    else if (name.equals("D_PesqDCI"))
      d = new D_PesqDCI();
    else if (name.equals("D_PesqDosagem"))
      d = new D_PesqDosagem();
    else if (name.equals("D_PesqForma"))
      d = new D_PesqForma();
    else if (name.equals("D_PesqResults"))
      d = new D_PesqResults();
    else if (name.equals("D_MedicamentoDetail"))
      d = new D_MedicamentoDetail(wizard);
    if (d == null)
      throw new Exception("FormFactory: invalid form name:" + name);
    //compute next and previous Form Names
    int i = 0;
    // Linear search. For names {A,B,C}: B gives i=1, so next is C and prev is A; A gives i=0, so
    // prev is wizardCaller; C gives next wizardCaller.
    while (i < wizard.displayablesNames.length &&
           !wizard.displayablesNames[i].equals(name)) {
      i++;
    }
    // A name missing from the list leaves i equal to the length, so next becomes wizardCaller and
    // prev becomes the last listed name.
    if (i < wizard.displayablesNames.length - 1) {
      ( (D_PesqGeneric) d).nextFormName = wizard.displayablesNames[i + 1];
    }
    else
      ( (D_PesqGeneric) d).nextFormName = wizard.wizardCaller;

    if (i > 0) {
      ( (D_PesqGeneric) d).prevFormName = wizard.displayablesNames[i - 1];
    }
    else
      ( (D_PesqGeneric) d).prevFormName = wizard.wizardCaller;

    ( (D_PesqGeneric) d).setParentWizard(wizard);
    return d;
  }

}
