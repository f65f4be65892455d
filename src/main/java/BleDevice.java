import java.util.ArrayList;

public class BleDevice {

	private String uniqueID;	//sensor address + "-" + limb key
	private String hardOffsets;	//"x,y,z"
	private String softOffsets;	//3x3 matrix, 9 numbers row by row
	private String limbName;
	private String limbKey;
	//buffered samples, one line each: accelerometer x,y,z, gyro x,y,z, magnetometer x,y,z
	private ArrayList<String> data = new ArrayList<>();

	public void addData(String newData) {
		data.add(newData);
	}//end of addData()

	public int getDataLength() {
		return data.size();
	}

	public void clearData() {
		data.clear();
	}

	//every buffered sample as a row
	public double[][] getDataAsDouble2DArray() {
		// Each row is as long as its own line, so rows can differ in length.
		double[][] samples = new double[data.size()][];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = toDoubleArray(data.get(i));
		}
		return samples;
	}//end of getDataAsDouble2DArray

	//the newest buffered sample
	public double[] getDataAsDoubleArray() {
		// Call only after at least one addData; on an empty buffer data.get(-1) throws
		// IndexOutOfBoundsException.
		return toDoubleArray(data.get(data.size() - 1));
	}

	public double[] getHardAsDoubleArray() {
		return toDoubleArray(hardOffsets);
	}

	public double[][] getSoftAsDouble2DArray() {
		double[] soft = toDoubleArray(softOffsets);
		double[][] matrix = new double[3][3];
		for (int row = 0; row < 3; row++) {
			// The soft string must hold at least nine numbers or arraycopy throws; numbers past
			// the ninth are ignored. "1,0,0,0,1,0,0,0,1" gives the identity matrix.
			System.arraycopy(soft, row * 3, matrix[row], 0, 3);
		}
		return matrix;
	}//end of getSoftAsDouble2DArray

	//"core" for the upper body and "waist" for the lower body, matched as setAhrsDriver does
	public String getLimbSection() {
		// The match is case-sensitive and the upper-body names are tried first, so "UpperThigh"
		// gives "core". A name matching neither gives "", and a null name throws.
		if (limbName.contains("Upper") || limbName.contains("Fore") || limbName.contains("core")) {
			return "core";
		} else if (limbName.contains("Thigh") || limbName.contains("Shin") || limbName.contains("waist")) {
			return "waist";
		}
		return "";
	}//end of getLimbSection

	private static double[] toDoubleArray(String csv) {
		// split drops trailing empty fields, so "1,2," gives two values. An empty middle field or
		// text that is not a number throws NumberFormatException.
		String[] values = csv.split(",");
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Double.parseDouble(values[i].trim());
		}
		return result;
	}//end of toDoubleArray

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getHardOffsets() {
		return hardOffsets;
	}

	public void setHardOffsets(String hardOffsets) {
		this.hardOffsets = hardOffsets;
	}

	public String getSoftOffsets() {
		return softOffsets;
	}

	public void setSoftOffsets(String softOffsets) {
		this.softOffsets = softOffsets;
	}

	public String getLimbName() {
		return limbName;
	}

	public void setLimbName(String limbName) {
		this.limbName = limbName;
	}

	public String getLimbKey() {
		return limbKey;
	}

	public void setLimbKey(String limbKey) {
		this.limbKey = limbKey;
	}
}
