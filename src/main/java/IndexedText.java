/**
 * Pairs an integer number with a text string in public mutable fields.
 */
public final class IndexedText
{
    public int number;
    public String text;
    
    @SuppressWarnings("unused")
    private IndexedText() {}
    
    public IndexedText(int number, String text)
    {
        this.number = number;
        this.text = text;
    }

}
