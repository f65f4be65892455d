// Stand-in for the sensor maker's EKF library (package com.enflx.DriverEKF), which no registry serves.
// A small complementary filter takes the place of the EKF.
package com.enflx.DriverEKF;

public class DriverEKF {

	private static final double STEP = 0.01;   //seconds between samples
	private static final double GAIN = 0.02;   //weight of a sample's own accelerometer/magnetometer angles
	private double roll, pitch, yaw;   //state in degrees
	private int samples = 0;

	//state from the mean sample of the batch; returns {samples used, roll, pitch, yaw}
	public double[] initializeEKF(double[][] batch) {
		double[] mean = new double[9];
		for (double[] sample : batch) {
			for (int i = 0; i < 9; i++) {
				mean[i] += sample[i] / batch.length;
			}
		}
		double[] measured = measuredAngles(mean);
		roll = measured[0];
		pitch = measured[1];
		yaw = measured[2];
		samples = batch.length;
		return new double[] {samples, roll, pitch, yaw};
	}//end of initializeEKF

	//moves the state by the gyro rates (degrees per second) and blends it toward the sample's own angles
	public double[] mainEKF(double[] sample) {
		double[] measured = measuredAngles(sample);
		roll = blend(roll + sample[3] * STEP, measured[0]);
		pitch = blend(pitch + sample[4] * STEP, measured[1]);
		yaw = blend(yaw + sample[5] * STEP, measured[2]);
		samples++;
		return new double[] {samples, roll, pitch, yaw};
	}//end of mainEKF

	private static double blend(double predicted, double measured) {
		return predicted + GAIN * Math.IEEEremainder(measured - predicted, 360);   //shortest way round
	}

	//roll and pitch from the accelerometer (columns 0-2), tilt-compensated yaw from the magnetometer (columns 6-8)
	private static double[] measuredAngles(double[] s) {
		double roll = Math.atan2(s[1], s[2]);
		double pitch = Math.atan2(-s[0], Math.hypot(s[1], s[2]));
		double mx = s[6] * Math.cos(pitch) + (s[7] * Math.sin(roll) + s[8] * Math.cos(roll)) * Math.sin(pitch);
		double my = s[7] * Math.cos(roll) - s[8] * Math.sin(roll);
		return new double[] {Math.toDegrees(roll), Math.toDegrees(pitch), Math.toDegrees(Math.atan2(-my, mx))};
	}//end of measuredAngles
}
