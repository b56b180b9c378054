package kd.scm.tnd.sample;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TndSampleHostTest {

    @Test // the README's start: the hall shows ranked rows, a better price is committed and stored
    void startCommitsAnEditedPrice() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TndSampleHost.main(new String[] { "tnd_vie_online", "price#0=95", "commit" });
        } finally {
            System.setOut(out);
        }
        String text = buf.toString().replaceAll("purlistid=\\d+", "");
        assertTrue(text.matches("(?s).*== open tnd_vie_online\n  row 0:  material=钢管 qty=10 price=100 amount=1000 rank=2.*"), text);
        assertTrue(text.matches("(?s).*== commit\n  says: .*\n  row 0: .*price=95 amount=950 rank=1 ischanged=false.*\n  stored: 华东建材 price=95\n.*"), text);
    }
}
