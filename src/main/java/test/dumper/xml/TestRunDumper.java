/*
 * Writes one XML report file per test run. The root is a testsuite element with error, failure,
 * test-count, name and time attributes, and ConfigRunDumper adds one testcase per configuration
 * run. The document is pretty-printed into the output directory under a name built from "TEST-",
 * the testset full name and the test name. Any exception while writing ends the process.
 */
package test.dumper.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import test.dumper.DumperOptions;
import test.result.ConfigRun;
import test.result.TestRun;

public class TestRunDumper {
    TestRun testRun;
    DumperOptions options;

public TestRunDumper(TestRun testRun, DumperOptions options) {
    this.testRun = testRun;
    this.options = options;
}

public void dump() {
    Element root = new Element("testsuite");
    root.setAttribute(new Attribute("errors", "0"));
    root.setAttribute(new Attribute("failures", "" + testRun.getRunStats().getNbFailure()));
    // Dots in the test's full name become underscores, so "a.b" becomes "a_b", before it is joined
    // to the testset full name with a dot.
    root.setAttribute(new Attribute("name", testRun.getTest().getTestset().getFullName() + "." + testRun.getFullName().replace('.', '_')));
    root.setAttribute(new Attribute("tests", ""+testRun.getRunStats().getNbTest()));
    root.setAttribute(new Attribute("time", ""+testRun.getRunStats().getTime() / 1000.0f));

    Iterator i = testRun.getConfigRunList().iterator();
    while(i.hasNext()) {
        ConfigRun configRun = (ConfigRun)i.next();
        new ConfigRunDumper(configRun).dump(testRun.getFullName().replace('.', '_'), root);
    }    
    Document newDoc= new Document(root);
    XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat());

    try {
        File f = new File(options.getOutputPath());
        // Creates the output directory and any missing parent directories; nothing changes if they
        // already exist.
        f.mkdirs();
        
        // Colons and slashes in the testset name, and slashes in the test name, become underscores
        // so the name stays a single file inside the output directory; testset "a/b" with test "t"
        // gives TEST-a_b.t.xml.
        FileOutputStream out = new FileOutputStream(options.getOutputPath() + File.separator + 
                "TEST-" + testRun.getTest().getTestset().getFullName().replace(':', '_').replace('/', '_') + "." + testRun.getName().replace('/', '_') + ".xml");
        xmlOut.output(newDoc, out);
        out.close();
    } catch(Exception e) {
        System.err.println("Unknown error when generating XML result file for test: "+testRun.getName());
        e.printStackTrace();
        // Exits with status 1 on any exception, so one file that cannot be written stops the whole
        // program.
        System.exit(1);
    }
}
}
