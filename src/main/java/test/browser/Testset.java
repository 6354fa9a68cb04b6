/*
 * Builds a tree of testsets and tests from an XML element, optionally loading its content from a
 * separate file. It runs, dispatches or prints the tree depth first, with child testsets before
 * tests. One defconfig list is shared by reference across the whole tree, so defconfigs declared
 * earlier, including those in loaded files and in other branches, affect config selection in every
 * test built later.
 */
package test.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import test.Job;
import test.JobsDispatch;
import test.Utils;
import test.result.TestsetRun;

public class Testset {
	BrowserOptions options;
	String name = null;
	String fullName = null;
	String file = null;
	List<Defconfig> defconfig = null;
	List<Test> tests  = new ArrayList<Test>();
	List<Testset> testset  = new ArrayList<Testset>();
	boolean dispatch = true;
	
	/**
	 * Top-level entry point: starts an empty shared defconfig list with no parent name.
	 */
	public Testset (Element elemTestSet, File dirPath, BrowserOptions options) {
		this(elemTestSet, dirPath, options, new ArrayList<Defconfig>(), null, null);
	}
	
	public Testset (Element elemTestSet, File dirPath, BrowserOptions options, List<Defconfig> defconfigList, String parentName, String testsetName) {
		this.options = options;
		this.defconfig = defconfigList;
		
		name = elemTestSet.getAttributeValue("name");
		// A name passed in overrides the element's own name attribute.
		if (testsetName != null)
			name = testsetName;
		file = elemTestSet.getAttributeValue("file");
		
		String dispatch = elemTestSet.getAttributeValue("dispatch");
		if (dispatch != null && dispatch.compareTo("no") == 0)
			this.dispatch = false;
		
		if (file != null)
		{
			Document document = null; 
			
			SAXBuilder sxb = new SAXBuilder();
			// Turning off external general and parameter entities stops the parser from resolving
			// entity references to outside resources.
			sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			File path = new File(file);
			// A relative file path resolves against the current element's directory.
			if (!path.isAbsolute())
				path = new File(dirPath, file);
			
			try
			{
				document = sxb.build(path);
			}
			catch(Exception e)
			{
				System.err.println("The XML file is not valid: " + path);
				e.printStackTrace();
				// An unreadable or invalid file ends the whole process.
				System.exit(1);
			}
			
			// The loaded root is built with the file's own directory and this name, taking the
			// root's name when this one is null. Its tests and child testsets become this
			// testset's starting lists, and the element's inline children are appended to them.
			Testset testset = new Testset(document.getRootElement(), path.getParentFile(), options, defconfigList, parentName, name);
			
			if (name == null)
				name = testset.name;
			tests = testset.tests;
			this.testset  = testset.testset;
		}
			
		fullName = Utils.appendName(parentName, name);
		
		// Defconfigs are added before the tests are built, because the Test constructor consults
		// mustExecConfig.
		for (Object objDefconfig : elemTestSet.getChildren("defconfig"))
			this.defconfig.add(new Defconfig((Element)objDefconfig, options));
			
		for (Object objTest : elemTestSet.getChildren("test")) {
			Test test = new Test((Element)objTest, dirPath, options, this, fullName);
			
			if (!test.isEmpty())
				tests.add(test);
		}
		
		for (Object objTestSet : elemTestSet.getChildren("testset")) {
			Testset testset = new Testset((Element)objTestSet, dirPath, options, this.defconfig, fullName, null);
			
			if (!testset.isEmpty())
				this.testset.add(testset);
		}
	}

	public Job dispatch(JobsDispatch jobsDispatch, Job waitOnTestSetJob) throws Exception {
		TestsetRun testsetRun = new TestsetRun(this);
		
		Job waitOnJob = waitOnTestSetJob;
		Job job = waitOnTestSetJob;
		for (Testset testset : this.testset) {
			if (!dispatch)
				waitOnJob = job;
			
			job = testset.dispatch(jobsDispatch, waitOnJob);
			if (job != null)
				testsetRun.add(job.testsetRun);
		}
			
		for (Test test : this.tests) {
			if (!dispatch)
				waitOnJob = job;
			
			job = test.dispatch(jobsDispatch, waitOnJob);
			if (job != null)
				testsetRun.add(job.testRun);
		}

		if (job != waitOnTestSetJob) {
			job.testsetRun = testsetRun;
			return job;
		}
		
		return null;
	}
	
	public TestsetRun run() throws Exception {
		TestsetRun testsetRun = new TestsetRun(this);
		
		for (Testset testset : this.testset)
			testsetRun.add(testset.run());
		
		for (Test test : this.tests)
			testsetRun.add(test.run());
		
		return testsetRun;
	}
	
	public void show(String flags) {
		show(flags, 0, "");
	}
	
	public void show(String flags, int indent, String parentName) {
		String fullName = Utils.appendName(parentName, getName());
		
		Utils.dumpLine(fullName, indent);
		
		for (Testset testset : this.testset)
			testset.show(flags, indent + 1, fullName);
		
		for (Test test : this.tests)
			test.show(flags, indent + 1, fullName);
	}
	
	public String getName() {
		return name;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public List<Defconfig> getDefconfigList() {
		return defconfig;
	}
	
	/**
	 * A config named by a defconfig is excluded if any such defconfig has an excluded active name,
	 * selected if any has a selected active name, and dropped otherwise. A config named by no
	 * defconfig falls back to the option lists. Example: defconfig x with active a and b is
	 * selected by include list [b], but adding a to the exclude list drops it.
	 */
	public boolean mustExecConfig(String config) {
		boolean foundConfig = false; 
		
		for (Defconfig defconfig : this.defconfig) {
			if (defconfig.getName().compareTo(config)  == 0) {			
				foundConfig = true;
				if (defconfig.isInactive())
					return false;
			}
		}
		
		if (!foundConfig && options.mustExcludeConfig(config)) {
				return false;	
		}
		
		for (Defconfig defconfig : this.defconfig) {
			if (defconfig.getName().compareTo(config)  == 0) {			
				foundConfig = true;
				if (defconfig.isActive())
					return true;
			}
		}
		
		if (!foundConfig)
			return options.mustExecConfig(config);
		
		return false;
	}

	public boolean isEmpty() {
		return (tests.size() == 0  &&  testset.size() == 0);
	}

}
