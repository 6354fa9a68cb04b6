/*
 * Carries the output directory for the dumpers; the path stays null until setOutputPath sets it.
 */
package test.dumper;

public class DumperOptions {
    String outputPath = null;

    public DumperOptions() {
		super();
	}
	
    public void setOutputPath(String path) {
        outputPath = path;
    }
    
    public String getOutputPath() {
        return outputPath;
    }
}
