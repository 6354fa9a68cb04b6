/*
 * Tracks jobs handed to a batch system and polls it to learn which have finished. checkJobEnd asks
 * bjobs about each listed job. Once a job reports DONE or EXIT, it reads the job's log file and
 * stores the exit status and log text in the job's CommandRun. It then drops the job from the list
 * and, on failure, kills its dependent job. checkJobEndOld instead treats any job missing from the
 * full bjobs listing of getPendingJob as finished and takes its status from the log alone.
 */
package test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class JobsDispatch {
    public Vector<Job> jobs = new Vector<Job>();

    public void checkJobEnd() throws IOException, InterruptedException{
        // Iterates a copy because finished jobs, and dependents killed through kill, are removed
        // from jobs inside the loop.
        for (Job job : (Vector<Job>)jobs.clone()) {
            Integer jobId = job.jobId;
            Process process = Runtime.getRuntime().exec("bjobs " + jobId, null, new File(System.getenv("HOME")));            
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String output = "";
            output += reader.readLine() + "\n";
            // bjobs prints a header first; the second line describes the job, and when it is
            // absent the job stays listed for a later call.
            line = reader.readLine();
            reader.close();
            process.waitFor();
            if (line == null) {
                continue;
            }
            output += line + "\n";
            // Fields are split on runs of spaces, so for a line like "123 user DONE ..." the third
            // field is the status.
            String statusStr = line.split(" +")[2];
            if (statusStr.compareTo("DONE") == 0 || statusStr.compareTo("EXIT") == 0) {
                // DONE maps to 0 and EXIT to 1, as does a log line starting "Exited with exit code ".
                // Any other status leaves the job listed.
                Integer status = 1;
                if (statusStr.compareTo("DONE") == 0)
                    status = 0;
                File log = job.path;

                output = "";
                reader = new BufferedReader(new FileReader(log.getAbsolutePath()));
                int len = 4000;
                char[] buff = new char[len];
                int count;
                while((count = reader.read(buff, 0, len)) != -1) {
                    output += new String(buff, 0, count);
                }
                reader.close();
                // The leading newline lets the marker match on the file's first line as well as
                // after any line break.
                if (("\n" + output).contains("\nExited with exit code ")) {
                    status = 1;
                }
                
                job.commandRun.setRetCode(status);
                job.commandRun.setOutput(output);
                System.out.println(output);
                jobs.remove(job);
                if (status != 0 && job.jobDep != null)
                    job.jobDep.kill(this);
            }
        }
    }
        
    public void checkJobEndOld() throws IOException, InterruptedException{
        Vector<Integer> jobIds = getPendingJob();
        for (Job job : (Vector<Job>)jobs.clone()) {
            Integer jobId = job.jobId;
            System.out.println("Checking " + jobId + " " + job.name);
            // A jobId of -1 marks a job not yet given an id, which is never treated as finished
            // here.
            if (jobId != -1 && jobIds.contains(jobId) == false) {
                System.out.println(jobId + " is finished");
                File log = job.path;
                Integer status = 0;
                String output="";
                BufferedReader reader = new BufferedReader(new FileReader(log.getAbsolutePath()));
                String line;
                while((line = reader.readLine()) != null) {
                    output += line + "\n";
                    if (line.startsWith("Exited with exit code ")) {
                        status = 1;
                    }
                }
                reader.close();
                job.commandRun.setRetCode(status);
                job.commandRun.setOutput(output);
                System.out.println("Output of job " + job.name);
                System.out.println(output);
                System.out.println("Ended " + job.name);
                jobs.remove(job);
                System.out.println("status " + status);
                if (status != 0 && job.jobDep != null) {
                    System.out.println("killing " + job.jobDep.name);
                    job.jobDep.kill(this);
                }
            }
        }
    }
    
    public Vector<Integer> getPendingJob() throws IOException, InterruptedException{
        Vector<Integer> jobIds = new Vector<Integer>();
        Process process = Runtime.getRuntime().exec("bjobs", null, new File(System.getenv("HOME")));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String output = "";
        // The first line is the header and is only echoed; each later line must start with a
        // numeric job id or Integer.valueOf throws.
        String line = reader.readLine();
        output += line + "\n";
        while ((line = reader.readLine()) != null) {
            Integer jobId = Integer.valueOf(line.split(" ")[0]);
            jobIds.add(jobId);
            output += line + "\n";
        }
        reader.close();
        process.waitFor();
        System.out.println("bjobs returned: ");
        System.out.println(output);
        return jobIds;
    }

    JobsDispatch() {
    }
}
