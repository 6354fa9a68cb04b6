/*
 * Turns one configuration run into a JUnit-style testcase element under a given testsuite element.
 * The testcase carries a class name, a name joined from the test and configuration names, and a
 * time in seconds. A child success or failure element holds the concatenated output of the
 * commands, each preceded by a dashed header naming the command, its command line and its
 * directory.
 */
package test.dumper.xml;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

import test.result.CommandRun;
import test.result.ConfigRun;
import test.result.RunStatus;

public class ConfigRunDumper {
    /**
     * Line width: dump draws separators of this many dashes, and appendText cuts text into chunks
     * of at most this length.
     */
    int logWidth = 120;
    ConfigRun configRun;

public ConfigRunDumper(ConfigRun configRun) {
    this.configRun = configRun;
}

// Adds one "message" element per chunk of at most logWidth characters of each line.
void appendText(Element e, String s) {
    String lines[] = s.split("\n");
    for(String line: lines) {
        String rem = line;
        while(true) {
            Element err = new Element("message");
            e.addContent(err);
            int ind = rem.length();
            if (ind > logWidth)
                ind = logWidth;
            String next = rem.substring(0, ind);
            try {
                err.setText(next);
            } catch(Exception e2) {
                System.err.println("Unable to dump this test result into XML file:\n"+next);                
                e2.printStackTrace();
            }
            if (ind == rem.length())
                break;
            rem = rem.substring(ind);
        }
    }
}

public void dump(String testName, Element testsuite) {
    Element testcase = new Element("testcase");
    testsuite.addContent(testcase);
    testcase.setAttribute(new Attribute("classname", testName));
	testcase.setAttribute(new Attribute("name", testName + ":" + configRun.getName()));
	// Divides the stored time by 1000.0f and prints it as a float; for example, 1500 becomes
	// "1.5".
	testcase.setAttribute(new Attribute("time", "" + configRun.getRunStats().getTime() / 1000.0f));

    Element err;
    
	// The status comes from the config's RunStats, so processStats must have run first. With
	// nothing counted, nbTest equals nbSuccess (both 0), so the result is success.
	if (configRun.getRunStats().getRunStatus() == RunStatus.SUCCESS) {
	    err = new Element("success");
	} else {
	    err = new Element("failure");
	}
	
	StringBuilder buffer = new StringBuilder();
	Iterator i = configRun.getCommandRunList().iterator();
	while(i.hasNext()) {
	    CommandRun commandRun = (CommandRun)i.next();
	    String sub = "";
	    for(int j=0; j < logWidth; j++)
	        sub += "-";
	    String s =  sub + '\n' +
	           "Output of command '" + commandRun.getName() +"'.\n" + 
	           "Executed '" + commandRun.getCommand().getContent() + "'"+
	               " in directory "+commandRun.getCommand().getDir()+".\n"+
	               sub + "\n" +
	               commandRun.getOutput() + '\n';
	    buffer.append(s);
	    // Stops after the first failing command, so the output of any later commands is left out
	    // of the report.
	    if (commandRun.getRunStatus() == RunStatus.FAILURE)
	        break;
	}
	// Characters not allowed in XML, such as a backspace, are dropped.
	err.setText(buffer.toString().replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", ""));
	testcase.addContent(err);
}
}
