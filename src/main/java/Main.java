import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class Main {
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("please provide a valid path of sql file.");
            return;
        }
        System.err.println("Start of system");
        FileInputStream in = null;
        FileWriter out = null;
        Scanner sc = null;

        try {

            String filename = args[0];
            in = new FileInputStream(filename);
            sc = new Scanner(in, "UTF-8");

            // strip the extension of the input file name
            int dot = filename.lastIndexOf('.');
            String baseName = dot > -1 ? filename.substring(0, dot) : filename;
            out = new FileWriter(baseName + "_rewrite.sql", StandardCharsets.UTF_8);

            String currentLine = "";
            String lastLine = "";
            boolean isInInsert = false;
            String table = "";

            // merge consecutive INSERT statements of the same table into one
            while (sc.hasNextLine()) {
                currentLine = sc.nextLine();

                // The loop writes each line one step late, so a line is changed only once the next
                // line shows whether the same table's insert continues.
                if (!lastLine.equals("")) {

                    if (isInInsert) {
                        // Follow-on statements keep only their row tuples; the header is replaced
                        // by a space.
                        lastLine = lastLine.replace("INSERT INTO `" + table + "` VALUES ", " ");
                    } else {
                        if (lastLine.startsWith("INSERT INTO `")) {
                            // Table name is taken from index 13 up to the next backtick, which
                            // fits only lines that begin exactly with "INSERT INTO `" (13
                            // characters), the only ones the test above lets through.
                            table = lastLine.substring(13, lastLine.indexOf('`', 14));
                            System.err.println(table);
                        }
                    }

                    if (currentLine.startsWith("INSERT INTO `" + table + "`")) {
                        isInInsert = true;
                        // Only the closing ';' becomes ',', not any inside quoted values,
                        // so the next statement's rows join this one.
                        lastLine = replaceLast(lastLine, ";", ",");
                    } else {
                        isInInsert = false;
                    }
                }
                // The first pass writes the empty initial lastLine, so output always begins with a
                // blank line.
                out.write(lastLine + "\n");
                lastLine = currentLine;

            }
            // the last line keeps its own ';', which closes the merged statement
            if (isInInsert) {
                lastLine = lastLine.replace("INSERT INTO `" + table + "` VALUES ", " ");
                out.write(lastLine + "\n");
            } else {
                out.write(lastLine + "\n");
            }

            // note that Scanner suppresses exceptions
            if (sc.ioException() != null) {
                throw sc.ioException();
            }
        } finally {
            // The input stream is closed before the Scanner that wraps it.
            if (in != null) {
                in.close();
            }
            if (sc != null) {
                sc.close();
            }

            if (out != null) {
                out.close();
            }
        }

    }

    public static String replaceLast
            (String input, String toReplace,
             String replacement) {
        int pos = input.lastIndexOf(toReplace);
        if (pos > -1) {
            return input.substring(0, pos)
                    + replacement
                    + input.substring(pos +
                    toReplace.length(), input.length());
        } else {
            return input;
        }
    }
}
