import com.enflx.DriverEKF.AHRSDriver;
import com.enflx.DriverEKF.CoreAHRSDriver_Series33000008;
import com.enflx.DriverEKF.DriverEKF;
import com.enflx.DriverEKF.LowerAHRSDriver_Series33000004;
import com.enflx.DriverEKF.UpperAHRSDriver_Series33000004;

public class BleRTDevice extends BleDevice {

	//currently used to init EKF
	private double[][] initBuff;	//holds data to initialize ekf
	private AHRSDriver ahrsDriver;
	private DriverEKF driverEKF = new DriverEKF();
	EKF state = EKF.NOT_READY;	//state of the EKF initialization routine

	enum EKF {NOT_READY, READY};

	@Override
	public void addData(String newData) {
		super.addData(newData);

		// Initialization only starts once at least 20 samples are buffered, and it runs again
		// whenever the buffer refills to 20.
		if (super.getDataLength() >= 20) {
			setAhrsDriver();
			prepareEKF();
		}

		// Needs more than one buffered sample; the buffer cleared by prepareEKF is refilled one
		// line at a time.
		if (state == EKF.READY && getDataLength() > 1) {
			double[] result = driverEKF.mainEKF(getDataAsDoubleArray());
			setOrientationAngles(result);
		} 
	}//end of addData()


	private void setOrientationAngles(double[] angles) {
		// Core sensors feed the upper angle set and waist sensors feed the lower set; any other
		// section throws.
		if (getLimbSection().equals("core")) {
			OrientationData.setUpperAngles(getLimbKey(), angles);
		} else if (getLimbSection().equals("waist")) {   //waist executes lower
			OrientationData.setLowerAngles(getLimbKey(), angles);
		} else {
			throw new IllegalArgumentException("Error, unable to determin section");
		}
	}//end of setOrientationAngles()


	private void prepareEKF() {

		//convert raw data to angles
		initBuff = super.getDataAsDouble2DArray();
		// The driver must already be set here, because applyToBatch runs on the raw batch before
		// the EKF is initialized.
		initBuff = ahrsDriver.applyToBatch(initBuff);
		double[] result = driverEKF.initializeEKF(initBuff);
		System.out.println(getLimbName() + "," + 
				String.valueOf(result[0]) + "," +
				String.valueOf(result[1]) + "," +
				String.valueOf(result[2]) + "," +
				String.valueOf(result[3]));
		// The init samples are cleared so they are not fed again into mainEKF as live data.
		super.clearData();
		state = EKF.READY;
	}//end of prepareEKF


	//picks the AHRS driver matching the limb this sensor is attached to
	private void setAhrsDriver() {
		String limb = getLimbName();

		// Matching is by substring and case-sensitive, so "upper" or "Core" would not match these
		// checks.
		if (limb.contains("Upper") || 
				limb.contains("Fore")) {
			ahrsDriver = new UpperAHRSDriver_Series33000004();
		} else if (limb.contains("Thigh") ||
				limb.contains("Shin")) {
			ahrsDriver = new LowerAHRSDriver_Series33000004();
		} else if (limb.contains("core") ||
				limb.contains("waist")) {
			ahrsDriver = new CoreAHRSDriver_Series33000008();
		} else {   //spit out a warning that we can't intelligently load this limb
			throw new IllegalArgumentException("Error, error recognizing limb");
		}
		// Offsets are applied each time a driver is created, so every re-init picks up this
		// device's hard and soft offsets.
		ahrsDriver.setOffsets(getHardAsDoubleArray(), getSoftAsDouble2DArray());
	}//end of setAhrsDriver()
}
