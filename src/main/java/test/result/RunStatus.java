/*
 * The two outcomes a command, configuration or test can have.
 */
package test.result;

public enum RunStatus {
    SUCCESS, FAILURE;
}
