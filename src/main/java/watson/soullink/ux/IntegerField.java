package watson.soullink.ux;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * An Integer-only JTextField
 *
 */
public class IntegerField extends JTextField {
    private static final long serialVersionUID = 427408678226086144L;

    public IntegerField() {
        super();
    }

    public IntegerField(int cols) {
        super(cols);
    }

    @Override
    protected Document createDefaultModel() {
        return new IntegerDocument();
    }

    /**
     * Wrap in a Try-Catch, because the document only filters out non-digits;
     * empty or too large values still fail to parse and give -1.
     * 
     * @return
     */
    public int getTextValue() {
        // Empty text or numbers beyond int range give -1, which callers do not store.
        try {
            return Integer.parseInt(getText());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Sets the text from an int
     * 
     * @param value
     */
    public void setText(int value) {
        setText(Integer.toString(value));
    }

    /**
     * Restricts document to only integers.
     *
     */
    static class IntegerDocument extends PlainDocument {

        private static final long serialVersionUID = 1L;

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            // A null insert is ignored; otherwise pasted text keeps only its digits, so "1a2"
            // becomes "12".
            if (str == null) {
                return;
            }

            super.insertString(offs, str.replaceAll("[^\\d]", ""), a);
        }
    }
}
