/*
 * Holds the command, config and test selections and a dispatch flag, and answers the include and
 * exclude queries that the tree's constructors make, so every entry must be added before the tree
 * is built.
 */
package test.browser;

import java.util.Vector;

public class BrowserOptions {
	Vector<String> commandList = new Vector<String>();
	Vector<String> excludeCommandList = new Vector<String>();
	Vector<String> configList = new Vector<String>();
	Vector<String> excludeConfigList = new Vector<String>();
	Vector<String> testList = new Vector<String>();
	boolean dispatchJobs = false;
	
	public void setDispatchJobs() {
		dispatchJobs = true;
	}
	
	public boolean mustDispatchJobs() {
		return dispatchJobs;
	}
	
	public void addCommand(String command) {
		commandList.add(command);
	}
	
	public void addExcludeCommand(String command) {
		excludeCommandList.add(command);
	}
	
	public void addConfig(String config) {
		configList.add(config);
	}
	
	public void addExcludeConfig(String config) {
		excludeConfigList.add(config);
	}
	
	public void addTest(String test) {
		testList.add(test);
	}
	
	/**
	 * The literal "all" in the include list selects every command; the exclude lists have no such
	 * wildcard.
	 */
	public boolean mustExecCommand(String command)  {
		return commandList.contains("all") || commandList.contains(command);
	}
	
	public boolean mustExcludeCommand(String command)  {
		return excludeCommandList.contains(command);
	}
	
	public boolean mustExecConfig(String config)  {
		return configList.contains("all") || configList.contains(config);
	}
	
	public boolean mustExcludeConfig(String config)  {
		return excludeConfigList.contains(config);
	}
	
	/**
	 * A test matches when any entry is "all" or is a prefix of the test's full name that ends at a
	 * ':' boundary. Entry "a:b" selects "a:b" and "a:b:c" but not "a:bc", because "a:bc:" does not
	 * start with "a:b:". An empty list selects no test.
	 */
	public boolean mustExecTest(String test) {
		for (String curTest : testList)
			if (curTest.compareTo("all") == 0)
				return true;
			else if ((test + ":").startsWith(curTest + ":"))
				return true;
		
		return false;
	}
}
