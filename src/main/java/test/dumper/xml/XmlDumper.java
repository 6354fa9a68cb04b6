/*
 * Starts XML reporting by handing the root testset run and the options to TestsetRunDumper, which
 * writes the files.
 */
package test.dumper.xml;

import test.dumper.DumperOptions;
import test.result.TestsetRun;

public class XmlDumper {
    TestsetRun testsetRun;
    DumperOptions options;

public XmlDumper(TestsetRun testsetRun, DumperOptions options) {
    this.testsetRun = testsetRun;
    this.options = options;
}

public void dump() {
    new TestsetRunDumper(testsetRun, options).dump();
}
}
