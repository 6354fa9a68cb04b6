/*
 * Counts successes and failures together with total time. add records one result, and merge sums
 * another instance's counters into this one.
 */
package test.result;

public class RunStats {
    int nbFailure = 0;
    int nbSuccess = 0;
    int nbTest = 0;
    long time = 0;

public void add(RunStatus runStatus, long time) {
    nbTest++;
    if (runStatus == RunStatus.SUCCESS)
        nbSuccess++;
    else
    	nbFailure++;
	this.time += time;
}

public void merge(RunStats runStats) {
    nbTest += runStats.nbTest;
    nbFailure +=runStats.nbFailure;
    nbSuccess += runStats.nbSuccess;
    time += runStats.time;
}

public int getNbTest() {
    return nbTest;
}

public int getNbFailure() {
    return nbFailure;
}

public int getNbSuccess() {
    return nbSuccess;
}

public long getTime() {
	return time;
}

public RunStatus getRunStatus() {
    // Success only when every counted result succeeded; an empty instance (0 of 0) counts as
    // success.
    if (nbTest == nbSuccess)
        return RunStatus.SUCCESS;
    else
        return RunStatus.FAILURE;
}

public String getDisplay() {
    // Three successes out of four results give "(3/4)".
    return "(" + getNbSuccess() + "/" + getNbTest() + ")";
}
}
