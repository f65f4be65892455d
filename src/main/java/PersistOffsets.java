import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersistOffsets implements Calibration.ISaveOffsets, RealTime.IRetrieveOffsets {

	private String protocol = "jdbc:derby:";
	private String dbName = "modulesDB";
	private Connection conn = null;
	private ArrayList<Statement> statements = new ArrayList<>();  
	private PreparedStatement psInsert;
	private PreparedStatement psUpdate;
	private PreparedStatement psQuery;
	private Statement dbOperate; 
	private ResultSet rs;

	//creates the offsets table if it doesn't already exist
	@Override
	public void saveOffsets(ArrayList<BleDevice> calibrDevices) {

		try {
			conn = DriverManager.getConnection(protocol + dbName + ";create=true");
			// Auto-commit is off, so inserts and updates become visible only at the commit below.
			conn.setAutoCommit(false);
			dbOperate = conn.createStatement();
			statements.add(dbOperate);

			//if table exists update otherwise make it (and then run the update)
			//efficiency could be improved by setting prepared statements initially when opening
			//a single db connection and only committing or rolling back and when closing a single
			//db connection rather than doing inside of loop
			if (tableExists(conn)) {
				psQuery = conn.prepareStatement("SELECT id FROM offsets where id = ?");
				psInsert = conn.prepareStatement("insert into offsets values(?, ?, ?, ?, ?)");   //unique identifier, hard, soft, limbName, limbKey
				psUpdate = conn.prepareStatement("update offsets set hard = ?, soft = ? where id = ?");  //modifies existing id	
				
				for (BleDevice device : calibrDevices) {

					// The same statement may be added many times; releaseAssets closes each entry,
					// and closing a statement twice does no harm.
					statements.add(psQuery);
					psQuery.setString(1, device.getUniqueID());
					rs = psQuery.executeQuery();
					if(rs.next()) {   //update entry
						statements.add(psUpdate);
						psUpdate.setString(1, device.getHardOffsets());
						psUpdate.setString(2, device.getSoftOffsets());
						psUpdate.setString(3, device.getUniqueID());
						psUpdate.executeUpdate();
						System.out.println("Updated offsets in db");
					} else {   //insert entry
						statements.add(psInsert);
						psInsert.setString(1, device.getUniqueID());
						psInsert.setString(2, device.getHardOffsets());
						psInsert.setString(3, device.getSoftOffsets());
						psInsert.setString(4, device.getLimbName());
						psInsert.setString(5, device.getLimbKey());
						psInsert.executeUpdate();
						System.out.println("Inserted new sensors and offsets in db");
					}
				}

			} else {  //make a table to hold our data

				// On this branch the table is new, so every device is inserted and none is
				// updated.
				dbOperate.execute("create table offsets(id varchar(30), hard varchar(500), soft varchar(1000), limbname varchar(10), "
						+ " limbkey varchar(2))");
				for (BleDevice device : calibrDevices) {
					psInsert = conn.prepareStatement("insert into offsets values(?, ?, ?, ?, ?)");   //unique identifier, hard, soft, limbName, limbKey
					statements.add(psInsert);
					psInsert.setString(1, device.getUniqueID());
					psInsert.setString(2, device.getHardOffsets());
					psInsert.setString(3, device.getSoftOffsets());
					psInsert.setString(4, device.getLimbName());
					psInsert.setString(5, device.getLimbKey());
					psInsert.executeUpdate();
				}
				System.out.println("Created table and added offsets to db");
			}

			for (BleDevice device : calibrDevices) {
				System.out.println("id: " + device.getUniqueID());
				System.out.println("hard: " + device.getHardOffsets());
				System.out.println("soft: " + device.getSoftOffsets());
			}
			// Commit must come before closeDB, because shutting down Derby discards uncommitted
			// work.
			conn.commit();
			closeDB();

		} catch (SQLException e) {
			e.printStackTrace();
			printSQLException(e);
			try {
				if (conn != null) {
					conn.rollback();   //ends the failed transaction so the connection can close
				}
			} catch (SQLException se) {
				printSQLException(se);
			}
		} finally {
			releaseAssets();
		}
	}//end of saveOffsets

	//returns a HashMap holding offsets for each sensor
	//key is the handle and limb key of each sensor ("handle-limbkey")
	//first open a db connection then query the db for each address and start piecing it together
	@Override
	public HashMap<String, BleDevice> retrieveOffsets() {

		HashMap<String, BleDevice> retOffsets = new HashMap<>();

		try {
			// ";create=true" creates an empty database if none exists; tableExists then reports no
			// table.
			conn = DriverManager.getConnection(protocol + dbName + ";create=true");
			if (tableExists(conn)) {

				psQuery = conn.prepareStatement("SELECT id, hard, soft, limbname, limbkey FROM offsets WHERE id LIKE ? ");   //retrieve all stored calibrations of sensors

				for (Map.Entry<String, String> entry : HandleToAddress.entrySet()) {

					statements.add(dbOperate);
					// The prefix match returns every stored row whose id starts with this address.
					psQuery.setString(1, entry.getValue() + "%");
					rs = psQuery.executeQuery();
					String handle = entry.getKey();

					while(rs.next()) {
						BleDevice sensor = new BleRTDevice();
						sensor.setUniqueID(rs.getString("id"));
						sensor.setHardOffsets(rs.getString("hard"));
						sensor.setSoftOffsets(rs.getString("soft"));
						sensor.setLimbName(rs.getString("limbname"));
						sensor.setLimbKey(rs.getString("limbkey"));
						// Keys look like "handle-limbkey", e.g. handle "A" with limb key "2" gives
						// "A-2"; a later row with the same key replaces the earlier one.
						String dataKey = handle + "-" + sensor.getLimbKey();
						retOffsets.put(dataKey, sensor);
					}//end of rs
				}//end of for handle
			} else {   //table doesn't exist, report it
				System.out.println("Error, table does not exist");
			}
			closeDB();
		} catch (SQLException e) {
			e.printStackTrace();
			printSQLException(e);
		} finally {
			releaseAssets();
		}
		return retOffsets;

	}//end of retrieveOffsets

	//shut down the Derby database
	private void closeDB() {
		try {
			DriverManager.getConnection(protocol + dbName + ";shutdown=true");		
		} catch (SQLException se) {
			// Derby reports a normal shutdown of a single database as error code 45000 with SQLState 08006.
			if (( (se.getErrorCode() == 45000)
					&& ("08006".equals(se.getSQLState()) ))) {
				System.out.println("Derby shut down normally");
			} else {
				System.err.println("Derby did not shut down normally");
				printSQLException(se);
			}
		}		
	}//end of closeDB


	//close the result set, statements and connection
	private void releaseAssets() {

		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException sqle) {
			printSQLException(sqle);
		}

		Statement st;
		while(!statements.isEmpty()) {

			st = statements.remove(0);
			try {
				if (st != null) {
					st.close();
					st = null;
				}
			} catch(SQLException sqle) {
				printSQLException(sqle);
			}
		}   //end of statement closing

		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (SQLException sqle) {
			printSQLException(sqle);
		}
	}//end of releaseAssets

	//checks meta data for the offsets table
	private boolean tableExists(Connection targetDB) throws SQLException {

		DatabaseMetaData dbmeta = targetDB.getMetaData();
		ResultSet rs = dbmeta.getTables(null, null, null, new String[] {"TABLE"});
		String table;

		while (rs.next()) {	
			// Derby stores unquoted names in uppercase, so the name is lowercased before
			// comparing.
			table = rs.getString("TABLE_NAME").toLowerCase();
			if (table.equals("offsets")) {
				return true;
			}
		}

		return false;
	}//end of tableExists

	//prints every SQLException in the chain
	private void printSQLException(SQLException e) {
		while (e != null) {
			System.err.println("\n----- SQLException -----");
			System.err.println("  SQL State:  " + e.getSQLState());
			System.err.println("  Error Code: " + e.getErrorCode());
			System.err.println("  Message:    " + e.getMessage());
			e = e.getNextException();
		}
	}//end of printSQLException
}
