/*
 * Builds colon-joined names and prints indented status lines padded with dots to standard output.
 */
package test;

import test.result.RunStats;
import test.result.RunStatus;

public class Utils {
    public static String appendName(String parentName, String name) {
        // A null or empty parent gives just name; otherwise ("a", "b") gives "a:b".
        if(parentName == null || parentName.compareTo("") == 0)
            return name;
        return parentName + ":" + name; 
    }
        
    public static void dumpLine(String name, int indent, RunStatus runStatus) {
        int nbSuccess = 0;
        // A single status counts as one test, which succeeded only when the status is SUCCESS.
        if (runStatus == RunStatus.SUCCESS)
            nbSuccess = 1;
        dumpLine(name, indent, runStatus, nbSuccess, 1);
    } 
    private static String getLine(String name, int indent) {
        String line = "";
        for (int i = 0; i < indent; i++)
            line += "  ";
        line += name;
        return line;
    }
    public static void dumpLine(String name, int indent) {
        System.out.println(getLine(name, indent));
    }

    public static void dumpLine(String name, int indent, RunStats runStats) {
        dumpLine(name, indent, runStats.getRunStatus(), runStats.getNbSuccess(), runStats.getNbTest());
    }
    public static void dumpLine(String name, int indent, RunStatus runStatus, int nbSuccess, int nbTest) {
        String line = getLine(name, indent) + " ";
        // Dots fill up to column 80; e.g. name "foo" at indent 1 gives "  foo " of 6 characters
        // plus 74 dots, while a line already 80 long gets none.
        for (int i = line.length(); i < 80; i++)
            line += ".";
        line += " " + runStatus + " (" + nbSuccess + "/" + nbTest + ")";
        System.out.println(line);
    } 
}
