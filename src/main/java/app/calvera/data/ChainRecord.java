/*
 * Holds one idiom's dictionary fields. A record made from a level word carries only the word until
 * merge copies in the details of the matching dictionary record.
 */
package app.calvera.data;

/**
 * One idiom of the dictionary (a line of res/cy_com/all.txt), or an idiom found in a level whose
 * details are filled in later by merge. The idiom is always {@code word}, its meaning always
 * {@code explanation} (null until the details are loaded).
 */
public class ChainRecord {
    public String word;
    public String pinyin = "";
    public String explanation;
    public String source = "";
    public String example = "";
    public String synonym = "";
    public String antonym = "";

    public ChainRecord() {
    }

    public ChainRecord(String word) {
        this.word = word;
    }

    /** Copies the dictionary details of a loaded record into this one. */
    public void merge(ChainRecord other) {
        // Copies every field except word, so this record keeps its own idiom whatever other holds.
        pinyin = other.pinyin;
        explanation = other.explanation;
        source = other.source;
        example = other.example;
        synonym = other.synonym;
        antonym = other.antonym;
    }
}
