/* Stand-in for the ERP platform's business exception. */
package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }

    /**
     * The message is the error code's, with {0}, {1}... filled from the arguments.
     */
    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(ResManager.loadKDString(errorCode.getMessage(), errorCode.getCode(), null, args), cause);
    }
}
