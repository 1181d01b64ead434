/* Stand-in for the sibling product-data app's data stream environment factory: a new environment per job. */
package kd.bd.mpdm.business.datastream;

import kd.bos.algo.Input;

public class ExecutionEnvironmentFactory {

    public static ExecutionEnvironment getExecutionEnvironment(Input input, String name) {
        return new ExecutionEnvironment();
    }
}
