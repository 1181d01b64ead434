/* Stand-in for the ERP platform's data set input. */
package kd.bos.algo;

import java.io.Serializable;

public interface Input extends Serializable {
}
