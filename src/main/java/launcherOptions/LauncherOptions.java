/*
 * Declares named command-line options, parses arguments of the form -name or -name=value against
 * them, and answers value and presence queries afterwards. addOption fills one map before
 * parseArgs runs. parseArgs looks each argument up in that map and stores the result in the
 * matching entry, and getValue and isSet read it back. A bad argument prints a message and the
 * full option table to standard error, then ends the process with status 1.
 */
package launcherOptions;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class LauncherOptions {
	/**
	 * Keyed by every name and alias; each key gets its own entry built from the same arguments.
	 */
	private final Map<String, LauncherOption> options = new HashMap<String, LauncherOption>();
	String launcher;
	
	protected class LauncherOption {
		protected final String options[];
		protected final String info;
		protected String defaultValue = null;
		protected String value;
		protected boolean hasValue;
		/**
		 * Only used by options that take no value, where it records that the flag appeared.
		 */
		protected boolean isSet = false;
		
		protected LauncherOption(String [] options, String info, String defaultValue, boolean hasValue) {
			this.options = options;
			this.info = info;
			this.defaultValue = defaultValue;
			this.hasValue = hasValue;
		}
		
		protected final String getValue() {
			return value == null ? defaultValue : value; 
		}
		
		protected void setValue(String value) {
			if (hasValue) {
				this.value = value;
			} else {
				isSet = true;
			}
		}
	}
	
	public LauncherOptions(String name) {
		launcher = name;
	}
	
	public void addOption(String option, String info, String defaultValue, boolean hasValue) {
		addOption(new String[] {option}, info, defaultValue, hasValue);
	}
	
	public void addOption(String[] options, String info, String defaultValue, boolean hasValue) {
		for(String optName: options) {
			// A name that is already registered makes put return the old entry, and registration
			// stops with an Error.
			if (this.options.put(optName, new LauncherOption(options, info, defaultValue, hasValue)) != null) {
				throw new Error("Duplicated option '" + optName + "'");
			}
		}
	}
	
	private void printUsage(PrintStream ps) {
		ps.println("Usage: " + launcher + " [OPTIONS]");
	}

	@SuppressWarnings("boxing")
	private void printFullUsage(PrintStream ps) {
		
		printUsage(ps);
		ps.println();
		ps.println("Available options are (options expecting a value with no default value are mandatory):");
		
		//Computing the optimal tab position
		int maxCol = 0;
		for(LauncherOption opt: this.options.values()) {
			// Width of the option column as printed below: 3 for the leading "  -" plus the name,
			// 8 for "=<value>", and for aliases each name plus 2 for its separator, then 2 more
			// for the brackets; e.g. testset with a value gives 3 + 7 + 8 = 18.
			int col = 3 + opt.options[0].length();
			if (opt.hasValue) {
				col += "=<value>".length();
			}
			
			if (opt.options.length > 1) {
				col += opt.options[1].length() + 2;

				//Further aliases
				for(int j=2; j<opt.options.length; j++) {
					col += opt.options[j].length() + 2;
				}
				col += 2;
			}
			if (col > maxCol) {
				maxCol = col; 
			}
		}
		
		//Display
		for(LauncherOption opt: this.options.values()) {
			StringBuffer sb = new StringBuffer("  -");
			sb.append(opt.options[0]);
			
			if (opt.options.length > 1) {
				sb.append(" (");
				for(int j=1; j<opt.options.length; j++) {
					sb.append(opt.options[j]);
					if (j<opt.options.length-1) {
						sb.append(", ");
					}
				}
				sb.append(") ");
			}

			if (opt.hasValue)
				sb.append("=<value>");
			
			// Pads every entry to the widest column so the descriptions line up after the colon.
			while(sb.length() < maxCol) { 					
				sb.append(' ');
			}
			
			sb.append(": ").append(opt.info);
			if (opt.defaultValue != null)
				sb.append(" (default=").append(opt.defaultValue).append(")");
			ps.println(sb);
		}
	}
	
	private void error(String message, int exitVal) {
		System.err.println(message);
		printFullUsage(System.err);
		System.exit(exitVal);
	}

	private void parseError(String arg) {
		error("Unknown option '" + arg + "'", 1);
	}
	
	public void parseArgs(String[] args) {
		for(String arg: args) {
			if (arg.startsWith("-")) {
				int index = arg.indexOf('=');
				// Index 1 means the name is empty, as in "-=x"; parseError exits, so no later line
				// runs for this argument, and the same holds for the unknown-name check below.
				if (index == 1) parseError(arg);
				String optionName;
				String optionValue = null;
				
				if (index == -1) {
					optionName = arg.substring(1);
				} else {
					optionName = arg.substring(1, index);
					optionValue = arg.substring(index+1);
				}
				
				LauncherOption cmdOption = options.get(optionName);
				if (cmdOption == null) parseError(arg);
				
				if (cmdOption.hasValue && optionValue == null) {
					error("A value is required for option '" + arg + "'", 1);
				}
				
				if (!cmdOption.hasValue && optionValue != null) {
					error("Option '" + arg + "' does not take a value", 1);
				}
				
				cmdOption.setValue(optionValue);
			} else {
				parseError(arg);
			}
		}
	}

	public String getValue(String optName) {
		return options.get(optName).getValue();
	}

	public boolean isSet(String optName) {
		LauncherOption cmdOption = options.get(optName);
		// For value options a default counts as set, so an option whose default is "" reports true
		// even when it was never given.
		if (cmdOption.hasValue) {
			return cmdOption.getValue() != null;
		} else {
			return cmdOption.isSet;
		}
	}
}
