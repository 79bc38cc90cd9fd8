/*
 * Contract for producing a Result from a Request; TaskExecutor calls it on a pool thread.
 */
package net.rallalin;

public interface FetchTask {

    public Result fetch(Result.Request params);
}
