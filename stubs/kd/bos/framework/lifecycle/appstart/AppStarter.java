/* Stand-in for the ERP platform's application starter marker: the platform starts such a service with the app. */
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {
}
