/*
 * Tests the SQL dump rewriter by writing a dump to a temporary file, running Main.main on its path
 * and comparing the output file with the expected text. The expected output shows consecutive
 * inserts into one table joined into a single statement, with each later row group on a new line
 * starting with a space. Every other line is copied unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The output is read from dump_rewrite.sql in the same folder, so Main must derive that name
     * from the input path "dump.sql". The temporary folder rule deletes both files after each
     * test.
     */
    private String rewrite(String dump) throws Exception {
        File in = folder.newFile("dump.sql");
        Files.writeString(in.toPath(), dump);
        Main.main(new String[] {in.getPath()});
        return Files.readString(new File(folder.getRoot(), "dump_rewrite.sql").toPath());
    }

    @Test
    public void mergesConsecutiveInsertsOfEachTable() throws Exception {
        String out = rewrite("DROP TABLE IF EXISTS `t`;\n"
                + "INSERT INTO `t` VALUES (1,'a');\n"
                + "INSERT INTO `t` VALUES (2,'b'),(3,'c');\n"
                + "INSERT INTO `t` VALUES (4,'d');\n"
                + "UNLOCK TABLES;\n"
                + "INSERT INTO `u` VALUES (5);\n"
                + "INSERT INTO `u` VALUES (6),(7);\n");
        // The output begins with an empty line. The `u` inserts start a new merged statement
        // rather than joining the `t` one, because UNLOCK TABLES lies between them.
        assertEquals("\n"
                + "DROP TABLE IF EXISTS `t`;\n"
                + "INSERT INTO `t` VALUES (1,'a'),\n"
                + " (2,'b'),(3,'c'),\n"
                + " (4,'d');\n"
                + "UNLOCK TABLES;\n"
                + "INSERT INTO `u` VALUES (5),\n"
                + " (6),(7);\n", out);
    }

    @Test
    public void passesOtherInsertLinesAndKeepsQuotedValues() throws Exception {
        String out = rewrite("DELIMITER ;;\n"
                + "CREATE TRIGGER trg AFTER INSERT ON t FOR EACH ROW BEGIN\n"
                + "  INSERT INTO log VALUES (NEW.id);\n"
                + "END ;;\n"
                + "DELIMITER ;\n"
                + "INSERT INTO `t` VALUES (1,'x;y');\n"
                + "INSERT INTO `t` VALUES (2,'a), b'),(3,'c');\n");
        // The unquoted insert inside the trigger passes through unchanged. The semicolon and "),"
        // inside quoted values do not end or split the merged rows.
        assertEquals("\n"
                + "DELIMITER ;;\n"
                + "CREATE TRIGGER trg AFTER INSERT ON t FOR EACH ROW BEGIN\n"
                + "  INSERT INTO log VALUES (NEW.id);\n"
                + "END ;;\n"
                + "DELIMITER ;\n"
                + "INSERT INTO `t` VALUES (1,'x;y'),\n"
                + " (2,'a), b'),(3,'c');\n", out);
    }

    @Test
    public void refusesMissingArgument() throws Exception {
        // The directory listing taken before the call lets the last assertion check that no output
        // file was created.
        String[] before = new File(".").list();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Main.main(new String[0]);
        } finally {
            // Restoring System.err in finally keeps the redirect from leaking into other tests,
            // even if main throws.
            System.setErr(old);
        }
        assertEquals("please provide a valid path of sql file." + System.lineSeparator(), err.toString());
        assertArrayEquals(before, new File(".").list());
    }
}
