/*
 * Base result type with three subclasses: Success, Error carrying an int code, and Request used as
 * task input. The static success and error factories return fresh instances, and error() always
 * gives code 0.
 */
package net.rallalin;

/**
 * Success and Error are the only result types TaskExecutor delivers. Request serves as input.
 */
public abstract class Result {
    public Result(){

    }

    public static final Error error(){
        return Error.create();
    }

    public static final Success success(){
        return Success.create();
    }

    public static class Success extends Result{

        public Success() {
        }

        public static Success create(){
            return new Success();
        }
    }

    public static class Error extends Result {
        public int code;

        public Error(int code) {
            this.code = code;
        }

        public static Error create(){
            return new Error(0);
        }
    }

    /**
     * 请求任务
     */
    public static class Request extends Result{

    }
}
