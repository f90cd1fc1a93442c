/*
 * Checked exception carrying a message for wizard setup errors.
 */
package belveTo;

class WizardException extends Exception
{

    public WizardException(String string)
    {
        super(string);
    }
}
