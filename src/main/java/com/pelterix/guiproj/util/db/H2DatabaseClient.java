package com.pelterix.guiproj.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * ABA routing numbers in the H2 database, table ABA (database/aba-schema.sql).
 */
@Getter
@Setter
public class H2DatabaseClient implements DatabaseClient {

	private Connection connection;

	/**
	 * Replaces every stored routing number with the given list, in one transaction.
	 */
	@Override
	public boolean updateAllData(List<String> routingNumbers) throws DatabaseException {
		try {
			connection.setAutoCommit(false);
			try (PreparedStatement delete = connection.prepareStatement("DELETE FROM ABA");
					PreparedStatement insert = connection.prepareStatement("MERGE INTO ABA (ROUTING_NUMBER) VALUES (?)")) {
				delete.executeUpdate();
				for (String routingNumber : routingNumbers) {
					insert.setString(1, routingNumber);
					insert.addBatch();
				}
				insert.executeBatch();
				connection.commit();
				return true;
			} catch (SQLException e) {
				connection.rollback();
				throw e;
			} finally {
				connection.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
	}

	/** A stored routing number equal to abaVal. */
	@Override
	public boolean abaFound(String abaVal) throws DatabaseException {
		return count("SELECT COUNT(*) FROM ABA WHERE ROUTING_NUMBER = ?", abaVal);
	}

	/** A stored routing number that begins with abaVal (the 8-digit RDFI or ODFI fields). */
	@Override
	public boolean abaFoundLike(String abaVal) throws DatabaseException {
		return count("SELECT COUNT(*) FROM ABA WHERE ROUTING_NUMBER LIKE ?", abaVal + "%");
	}

	private boolean count(String sql, String value) throws DatabaseException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, value);
			try (ResultSet resultSet = statement.executeQuery()) {
				return resultSet.next() && resultSet.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
	}
}
