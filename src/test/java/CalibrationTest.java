/*
 * Runs raw sensor lines through Calibration, whose stop step computes magnetometer offsets and
 * saves them with PersistOffsets, then reads them back from the embedded Derby database modulesDB.
 * The database folder is deleted once before any test, so rows left by earlier runs cannot affect
 * the checks. The handle maps are static and shared, so each test uses its own handles.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CalibrationTest {

	@BeforeAll
	static void freshDatabase() throws Exception {
		File db = new File(System.getProperty("derby.system.home", "."), "modulesDB");
		if (db.exists()) {
			// Reverse order deletes files before the folders that hold them, because File.delete
			// does not remove a folder that still has contents.
			Files.walk(db.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	//a raw line whose magnetometer reads x, y, z
	private static String line(String handleAndKey, double x, double y, double z) {
		// After the handle and key come nine values: accelerometer 0,0,1, gyro 0,0,0, then the
		// magnetometer x,y,z that Calibration reads from columns 6-8.
		return handleAndKey + ",0,0,1,0,0,0," + x + "," + y + "," + z;
	}

	private static void calibrate(String... lines) {
		Calibration calibration = new Calibration();
		for (String line : lines) {
			calibration.operate(line);
		}
		calibration.stopOperating();
	}

	@Test
	void calibrationIsSavedThenUpdated() throws Exception {
		HandleToAddress.addHandleToAddress("c1", "CA:01");
		HandleToLocation.addHandleToLocation("c1", "leftFore");
		// Worked case: x runs -30..50 (hard 10, half-range 40), y runs -25..15 (hard -5,
		// half-range 20), z runs -27..33 (hard 3, half-range 30). The mean half-range is 30, so
		// the soft diagonal is 30/40, 30/20 and 30/30.
		calibrate(line("c1,3", -30, -25, -27), line("c1,3", 50, 15, 33), line("c1,3", 0, 0, 0));

		BleDevice saved = new PersistOffsets().retrieveOffsets().get("c1-3");
		assertEquals("CA:01-3", saved.getUniqueID());
		assertEquals("leftFore", saved.getLimbName());
		assertEquals("10.0,-5.0,3.0", saved.getHardOffsets());
		assertEquals("0.75,0,0,0,1.5,0,0,0,1.0", saved.getSoftOffsets());

		// Recalibrating the same sensor over -10..10 gives zero hard offsets, and the row count
		// for its id must still be 1.
		calibrate(line("c1,3", -10, -10, -10), line("c1,3", 10, 10, 10));
		assertEquals("0.0,0.0,0.0", new PersistOffsets().retrieveOffsets().get("c1-3").getHardOffsets());
		try (Connection conn = DriverManager.getConnection("jdbc:derby:modulesDB");
				PreparedStatement count = conn.prepareStatement("select count(*) from offsets where id = ?")) {
			count.setString(1, "CA:01-3");
			ResultSet rs = count.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void sensorsAreKeptApartAndUnmappedHandlesSkipped() {
		HandleToAddress.addHandleToAddress("c2", "CB:02");
		HandleToLocation.addHandleToLocation("c2", "waist");
		// "nomap" has no address, so operate prints an error and drops that line. Keys 0 and 1 of
		// c2 are buffered separately, so c2-1 spans x 4..6, y 4..8 and z 4..10, which gives 5, 6
		// and 7.
		calibrate(line("c2,0", -1, -1, -1), line("nomap,0", 5, 5, 5), line("c2,1", 4, 4, 4),
				line("c2,0", 1, 1, 1), line("c2,1", 6, 8, 10));

		HashMap<String, BleDevice> saved = new PersistOffsets().retrieveOffsets();
		assertEquals("0.0,0.0,0.0", saved.get("c2-0").getHardOffsets());
		assertEquals("CB:02-1", saved.get("c2-1").getUniqueID());
		assertEquals("5.0,6.0,7.0", saved.get("c2-1").getHardOffsets());
		assertFalse(saved.containsKey("nomap-0"));
	}
}
