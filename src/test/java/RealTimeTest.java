/*
 * Saves identity offsets for one sensor, feeds raw lines to RealTime and reads the resulting
 * angles from OrientationData. It also checks that each limb key fills its own four-value slot and
 * how limb names map to sections. OrientationData is static, so each test that uses it flushes it
 * first.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RealTimeTest {

	@Test
	void realtimeTurnsRawLinesIntoAngles() throws Exception {
		HandleToAddress.addHandleToAddress("r1", "RE:01");
		HandleToLocation.addHandleToLocation("r1", "rightShin");
		BleDevice offsets = new BleDevice();
		offsets.setUniqueID("RE:01-2");
		offsets.setHardOffsets("0,0,0");
		// Zero hard offsets and an identity soft matrix leave the magnetometer readings unchanged.
		offsets.setSoftOffsets("1,0,0,0,1,0,0,0,1");
		offsets.setLimbName("rightShin");
		offsets.setLimbKey("2");
		new PersistOffsets().saveOffsets(new ArrayList<>(List.of(offsets)));

		OrientationData.flushAngles();
		RealTime realTime = new RealTime();
		// Accelerometer 0, 0.5, 0.866 gives roll atan2(0.5, 0.866) = 30 degrees and pitch 0. The
		// gyro reads zero, so the estimate stays at rest.
		for (int i = 0; i < 22; i++) {   //sensor rolled 30 degrees, at rest
			realTime.operate("r1,2,0,0.5,0.8660254,0,0,0,30,0,40");
		}
		double[] lower = OrientationData.getLowerAngles();
		// Limb key 2 takes lower indexes 8-11. The first of these holds the key plus one, and
		// index 9 holds the roll.
		assertEquals(3.0, lower[8]);
		assertEquals(30.0, lower[9], 0.01);
	}

	@Test
	void eachLimbKeyHasItsOwnSlot() throws Exception {
		OrientationData.flushAngles();
		double[] upper = null, lower = null;
		for (int k = 0; k < 5; k++) {   //the newest entry holds every limb
			// The first value is passed as -1, yet each slot is expected to read back key plus one
			// there, with the other three values kept.
			OrientationData.setUpperAngles(String.valueOf(k), new double[] {-1, k, -k, 10 * k});
			OrientationData.setLowerAngles(String.valueOf(k), new double[] {-1, k, -k, 10 * k});
			upper = OrientationData.getUpperAngles();
			lower = OrientationData.getLowerAngles();
		}
		for (int k = 0; k < 5; k++) {
			double[] expected = {k + 1, k, -k, 10 * k};
			assertArrayEquals(expected, Arrays.copyOfRange(upper, 4 * k, 4 * k + 4));
			assertArrayEquals(expected, Arrays.copyOfRange(lower, 4 * k, 4 * k + 4));
		}
	}

	@Test
	void limbNameGivesSection() {
		BleDevice device = new BleDevice();
		// Names are matched by substring, so any name containing "Fore" falls under core.
		String[][] limbs = {{"leftUpper", "core"}, {"rightFore", "core"}, {"core", "core"},
				{"leftThigh", "waist"}, {"rightShin", "waist"}, {"waist", "waist"}};
		for (String[] limb : limbs) {
			device.setLimbName(limb[0]);
			assertEquals(limb[1], device.getLimbSection(), limb[0]);
		}
	}
}
