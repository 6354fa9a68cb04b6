/*
 * Command-line entry point that loads a testset XML file and selects tests, configurations and
 * commands from options, then either lists them or runs them and reports. Parsed options feed a
 * BrowserOptions object, and the Testset is built from the XML root with the file's directory as
 * base. The tests then run locally, or are dispatched as batch jobs that are polled until none
 * remain. ShellDumper always summarises the resulting TestsetRun, XmlDumper only on request, and
 * the process exits with the failure count.
 */
package test;

import java.io.File;

import launcherOptions.LauncherOptions;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import test.browser.BrowserOptions;
import test.browser.Testset;
import test.dumper.DumperOptions;
import test.dumper.shell.ShellDumper;
import test.dumper.xml.XmlDumper;
import test.result.TestsetRun;

public class Runtest {
    public static void main(String [] args) throws Exception {
        new Runtest().doMain(args);
    }
    
    public void doMain(String[] args) throws Exception {
        LauncherOptions launcherOptions = new LauncherOptions("runtest");
        
        launcherOptions.addOption("testset", "Specify the input testset file", "tests.xml", true);
        launcherOptions.addOption("test", "Specify the tests to be executed", "all", true);
        launcherOptions.addOption("conf", "Specify the configurations on which the tests must be executed", "all", true);
        launcherOptions.addOption("exclude-conf", "Specify configurations on which the tests must not be executed", "", true);
        launcherOptions.addOption("cmd", "Specify the commands to execute", "all", true);
        launcherOptions.addOption("exclude-cmd", "Specify commands that must not be execute", "", true);
        // No default, so the report directory stays unset unless given; an empty value is also
        // ignored further down.
        launcherOptions.addOption("output", "Specify the output directory for all report files", null, true);
        launcherOptions.addOption("dump-tests", "Dump the available tests for the selected items", null, false);
        launcherOptions.addOption("dispatch", "Dispatch the tests to available resources", null, false);
        launcherOptions.addOption("dump-confs", "Dump the available configurations for the selected items", null, false);
        launcherOptions.addOption("dump-cmds", "Dump the available commands for the selected items", null, false);
        launcherOptions.addOption("dump-xml", "Dump the failing tests into XML files", null, false);
        launcherOptions.addOption("gen-report", "Generate a report", null, false);
        
        launcherOptions.parseArgs(args);
        
        String testFilePath = launcherOptions.getValue("testset");
        Document document = null;
        SAXBuilder builder = new SAXBuilder();
        
        try {           
            document = builder.build(new File(testFilePath));
        }
        catch (Exception e){
            System.err.println(e.getMessage());
            System.exit(1);
        }
        
        BrowserOptions options = new BrowserOptions();
        if (launcherOptions.isSet("dispatch")) options.setDispatchJobs();
        
        // Lists are ';' separated; "a;b" gives "a" and "b", and split drops trailing empty
        // entries.
        for (String testName : launcherOptions.getValue("test").split(";")) 
            options.addTest(testName);
        
        for (String conf : launcherOptions.getValue("conf").split(";")) 
            options.addConfig(conf);

        // The empty default still yields one entry, since "".split(";") gives [""], so
        // addExcludeConfig and addExcludeCommand each receive "" when nothing is excluded.
        for (String conf : launcherOptions.getValue("exclude-conf").split(";")) 
            options.addExcludeConfig(conf);

        for (String cmd : launcherOptions.getValue("cmd").split(";")) 
            options.addCommand(cmd);

        for (String cmd : launcherOptions.getValue("exclude-cmd").split(";")) 
            options.addExcludeCommand(cmd);

        Testset testset = null;

        try {
            // The canonical form makes the base directory absolute even when the testset path is
            // relative.
            testset = new Testset(document.getRootElement(), new File(testFilePath).getCanonicalFile().getParentFile(), options);
        }
        catch (Exception e){
            System.err.println("The XML file is not valid: " + testFilePath);
            e.printStackTrace();
            System.exit(1);
        }
        
        // Only the first of dump-confs, dump-tests and dump-cmds that is set takes effect, and
        // none of them runs tests.
        if (launcherOptions.isSet("dump-confs"))
            testset.show("confs");
        
        else if (launcherOptions.isSet("dump-tests"))
            testset.show("tests");
        
        else if (launcherOptions.isSet("dump-cmds"))
            testset.show("cmds");
        else {
            int result = 0;
            
            JobsDispatch jobsDispatch = null; 
            TestsetRun testsetRun = null;
            if (options.mustDispatchJobs()) {
                jobsDispatch = new JobsDispatch();
                // The returned job carries the TestsetRun that the batch jobs fill in; the loop
                // polls once a second until every job has finished or been killed.
                Job job = testset.dispatch(jobsDispatch, null);
                if (job != null)
                    testsetRun = job.testsetRun;
                while(jobsDispatch.jobs.isEmpty() == false) {
                    jobsDispatch.checkJobEnd();
                    Thread.sleep(1000);
                }
            }
            else {
                testsetRun = testset.run();
            }
            
            // With no run, as when dispatch yields no job, the process exits with status 0 and no
            // report.
            if (testsetRun == null )
                System.exit(0);
            
            testsetRun.processStats();
            // The exit status is the number of failures, at most 255.
            result = Math.min(testsetRun.getRunStats().getNbFailure(), 255);
            
            DumperOptions dumperOptions = new DumperOptions();
            if(launcherOptions.getValue("output") != null && launcherOptions.getValue("output").compareTo("") != 0)
                dumperOptions.setOutputPath(launcherOptions.getValue("output"));
            
            ShellDumper shellDumper = new ShellDumper(testsetRun, dumperOptions);
            shellDumper.dump();

            if(launcherOptions.isSet("dump-xml")) {
                XmlDumper xmlDumper = new XmlDumper(testsetRun, dumperOptions);
                xmlDumper.dump();
            }
            System.exit(result);
        }
    }
}
