/*
 * Device information whose constructor keeps nothing; sound is never blocked.
 */
package device;

public final class DeviceInfo {

	public DeviceInfo(String[] theStrings) {
	}
	
	public final boolean isSoundBlocked() {
		return false;
	}
}
