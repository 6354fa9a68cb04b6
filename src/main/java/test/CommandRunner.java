/*
 * Runs an external command in a given directory and captures its combined output with terminal
 * escape sequences removed. runCommand either splits a command string into tokens with
 * splitOptionString or takes the tokens directly. It then starts the process and hands its output
 * stream to a ProcessOutputDumper on a shared thread pool, while the calling thread waits for the
 * exit code. The dumper walks the output through a small state machine, keeping plain text and
 * dropping recognised escape sequences. The returned CommandRun holds that text together with the
 * exit code and elapsed milliseconds.
 */
package test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import test.browser.Command;
import test.result.CommandRun;

public class CommandRunner {
    
        
    /** Constructs a list of strings from a space separated list of options.
     * Single or double quoted strings are kept as one token. Example:
     * -x -dd -jfe="-x -y -z" -t will return 4 strings: "-x", "-dd", "-jfe=-x -y -z", "-t"
     **/
    public static List<String> splitOptionString(String s) {
        if(s == null) return Collections.emptyList();
        List<String> result = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // Outside quotes, whitespace ends a token and a backslash takes the next character
        // literally; inside quotes every character but the matching quote is kept, a backslash
        // included, and the quote marks themselves are dropped.
        boolean instring = false;
        boolean escaped = false;
        char quote = 0;
        for(int i = 0; i < s.length() ; i++) {
            char c = s.charAt(i);
            if(escaped) {
                escaped = false;
                sb.append(c);
            } else if(instring) {
                if (c == quote)
                    instring = false;
                else
                    sb.append(c);
            } else {  
                switch(c) {
                    case ' ':    
                    case '\n':
                    case '\t':
                        if(sb.length() > 0) {
                            result.add(sb.toString());
                            sb = new StringBuilder();
                        }
                        break;
                    case '"': 
                    // A quote does not start a new token, so text on either side joins it: a"b c"d
                    // yields the single token "ab cd".
                    case '\'': quote = c; instring = true; break;
                    case '\\': escaped = true; break; 
                    default:
                        sb.append(c);
                }
            }   
        }   
        // An unterminated quote keeps the rest of the string in the last token; a lone pair of
        // quotes yields no token at all, since sb stays empty.
        if(sb.length() > 0)
            result.add(sb.toString());
        
        return result;
    }   

    /**
     * One reading task per running command; the cached pool reuses idle threads.
     */
    static ExecutorService threadPool = Executors.newCachedThreadPool();

    public static CommandRun runCommand(Command command, String cmd) throws Exception {
        return runCommand(command, splitOptionString(cmd));    
    }   

    public static CommandRun runCommand(Command command, List<String> cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(command.getDir());
        // Stderr is merged into stdout so one reader thread drains both; an undrained pipe can
        // block the child once its buffer fills.
        pb.redirectErrorStream(true);
        long time = System.currentTimeMillis();
        try {
            Process process = pb.start();
            // Reading starts before waitFor so the output is consumed while the child runs; get
            // below then blocks until the dumper reaches end of stream.
            Future<String> output = threadPool.submit(new ProcessOutputDumper(process, false));
            int result = process.waitFor();
            time = System.currentTimeMillis() - time;
            return new CommandRun(command, result, output.get(), time);
        } catch(IOException e) {
            // Only a failure to start lands here, reported as exit code -1 with zero time; errors
            // from the reading task reach get wrapped in ExecutionException and propagate.
            return new CommandRun(command, -1, e.getMessage(), 0);
        }
    }   
            
    static final class ProcessOutputDumper implements Callable<String> {
        final Reader reader;
        final StringWriter filteredOutput;
        final boolean filterSysout;


        ProcessOutputDumper(Process process, boolean filterSysout) {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            filteredOutput = new StringWriter();
            this.filterSysout = filterSysout;
        }       

        /**
         * init reads plain text, esc follows an ESC character, and par, box and hash follow ESC
         * with '(' or ')', '[' and '#'; discard and commit read nothing and drop or keep the
         * buffered sequence before returning to init.
         */
        enum State {
            init, end, discard, commit, esc, par, box, hash
        }
        
        /**
         * Holds the characters read since the last write or discard, that is one plain character
         * or the escape sequence being parsed.
         */
        final char[] charbuf = new char[256];
        int charBufIdx;
        /** Set once the end of the output is reached. */
        boolean end;

        /** Reads the process output, stripping terminal escape sequences from it.
         */
        @Override
        public String call() throws Exception {
            State state = State.init;
            while(state != State.end) {
                switch(state) {
                case init:
                    state = init(); break;
                case discard:
                    state = discard(); break;
                case commit:
                    state = commit(); break;
                case esc:
                    state = esc(); break;
                case par:
                    state = par(); break;
                case box:
                    state = box(); break;
                case hash:
                    state = hash(); break;
                }
            }
            return filteredOutput.toString();
        }
        
        State init() throws IOException {
            char c = read();
            if(end) return State.end;
            switch(c) {
            case 0x1b:
                return State.esc;
            default:
                write();
                return State.init;
            }
        }

        State discard() throws IOException {
            charBufIdx = 0;
            return State.init;
        }

        State commit() throws IOException {
            write();
            return State.init;
        }

        State esc() throws IOException {
            char c = read();
            // A sequence cut off by end of stream stays in charbuf and is never written.
            if(end) return State.end;
            switch(c) {
                case '(': case ')':
                    return State.par;
                case '[':
                    return State.box;
                case '#':
                    return State.hash;
                case '7': case '8': case '=': case '>': case 'D':
                case 'H': case 'N': case 'O': case 'M': case 'E': 
                case 'c': case 'Z': case '<':
                    return State.discard;
                // Unrecognised sequences are kept verbatim, ESC included, by commit.
                default: return State.commit;
            }
        }

        State par() throws IOException {
            char c = read();
            if(end) return State.end;
            switch(c) {
                case 'A': case 'B': 
                case '0':
                    return State.discard;
                default:
                    return State.commit;
            }
        }

        State box() throws IOException {
            char c = read();
            if(end) return State.end;
            // A letter ends a CSI sequence; e.g. ESC [ 1 ; 3 1 m loops here over digits and ';',
            // then 'm' discards all seven buffered characters.
            if( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) 
                return State.discard;
            if( (c >= '0' && c <= '9') || (c == ';') || (c == '?'))
                return State.box;
            return State.commit;
        }

        State hash() throws IOException {
            char c = read();
            if(end) return State.end;
            switch(c) {
                case '3': case '5': case '6': case '4': case '8':
                    return State.discard;
                default:
                    return State.commit;
            }
        }

        char read() throws IOException {
                int s = reader.read();
                // Returns 0 and sets end at end of stream. A NUL char is kept like any other, and the
                // output is decoded as UTF-8.
                if(s >= 0) {
                    charbuf[charBufIdx++] = (char) s;
                    // Unless filtering, every char, escapes included, is echoed to stdout as
                    // it is read.
                    if(!filterSysout)
                        System.out.append((char) s);
                    return (char) s;
                }
                else {
                    end = true;
                    return 0;
                }
        }
        
        void write() throws IOException {
            filteredOutput.write(charbuf, 0, charBufIdx);
            // With filterSysout set, only this kept text reaches stdout.
            if(filterSysout) {
                for(int i = 0; i < charBufIdx ; i++)
                    System.out.append(charbuf[i]);
            }
            charBufIdx = 0;
        }

        
    }
    

}
