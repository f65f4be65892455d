// Stand-in for the sensor maker's EKF library (package com.enflx.DriverEKF), which no registry serves.
package com.enflx.DriverEKF;

public class AHRSDriver {

	private double[] hard;
	private double[][] soft;

	public void setOffsets(double[] hard, double[][] soft) {
		this.hard = hard;
		this.soft = soft;
	}//end of setOffsets

	//corrects each sample's magnetometer (columns 6-8) as soft x (m - hard), other columns unchanged
	public double[][] applyToBatch(double[][] batch) {
		double[][] corrected = new double[batch.length][];
		for (int s = 0; s < batch.length; s++) {
			corrected[s] = batch[s].clone();
			for (int row = 0; row < 3; row++) {
				corrected[s][6 + row] = 0;
				for (int col = 0; col < 3; col++) {
					corrected[s][6 + row] += soft[row][col] * (batch[s][6 + col] - hard[col]);
				}
			}
		}
		return corrected;
	}//end of applyToBatch
}
