/*
 * Stand-in for the CSV reader the app was built with: hands on to opencsv's CSVReader.
 */
package a.a.a.a;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.Reader;

public class b_2 {
    private final CSVReader reader;

    public b_2(Reader in) {
        reader = new CSVReader(in);
    }

    /** The next row, or null at the end. */
    public String[] a() throws IOException {
        return reader.readNext();
    }

    public void close() throws IOException {
        reader.close();
    }
}
