package nl.welmemex.tcommtelematics.installer.api.definitions;

/**
 * One choice of a definitions list: the server's key and its text.
 */
public class DefinitionItem {
    public int id;
    public String value;

    public DefinitionItem(int id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
