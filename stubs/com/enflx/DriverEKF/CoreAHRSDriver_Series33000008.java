// Stand-in for the sensor maker's EKF library (package com.enflx.DriverEKF), which no registry serves.
package com.enflx.DriverEKF;

public class CoreAHRSDriver_Series33000008 extends AHRSDriver {
}
