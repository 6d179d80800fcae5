package com.drarator.aurora.filing.excel;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DateUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper class to facilitate the use of CSV files
 * 
 */
public class CSVWrapper {
	protected CSVReader reader;
	private String filename;
	private static Logger logger = LoggerFactory.getLogger(CSVWrapper.class);

	// our Spreadsheet Data
	private ArrayList<ArrayList<String>> spreadsheetTable;

	/**
	 * user defined label describing this CSVWrapper, useful for error output
	 */
	protected String descriptiveLabel = "";

	/**
	 * the SchedulingRuleActionHandler this wrapper was created for
	 */
	protected SchedulingRuleActionHandler srah = null;

	/**
	 * this will be true if the first row in the CSV file is assumed to be the
	 * header row
	 */
	protected boolean hasHeader = false;

	/**
	 * open the file pointed at by filename, decode it, and load into memory
	 */
	public CSVWrapper(SchedulingRuleActionHandler srah, String filename) {

		spreadsheetTable = new ArrayList<ArrayList<String>>();
		this.srah = srah;

		CSVReader reader = null;
		try {
			this.filename = filename;
			// Only names containing ".csv" in any letter case are read. Any other name leaves the
			// table empty and logs nothing.
			if (filename.toLowerCase().contains(".csv")) {
				reader = new CSVReader(new FileReader(filename));
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					ArrayList<String> tableData = Lists.newArrayList(nextLine);
					// Rows whose first cell is blank after trimming are dropped, so row numbers in
					// the getters count only the rows that were kept.
					if (tableData.size() > 0
							&& tableData.get(0).trim().equals("")) {
						// skip means just don't add it to the table
					} else {
						spreadsheetTable.add(tableData);
					}
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("Unable to open file: " + filename, e);
			e.printStackTrace();
		} catch (IOException e) {
			logger.error("Unable to open file: " + filename, e);
			e.printStackTrace();
		} catch (Throwable t) {
			logger.error("Unable to open file: " + filename, t);
			t.printStackTrace();
		} finally {
			// The reader is closed here even when reading stopped partway.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public String getFileName() {
		return filename;
	}

	public int getNumberOfEntries() {
		return spreadsheetTable.size();
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public String getHeaderEntry(int col) {
		if (!hasHeader || spreadsheetTable.size() < 1)
			return "";
		// Unlike the value getters, col is 0-based here and has no bounds check.
		return spreadsheetTable.get(0).get(col);
	}

	public Map<String, Integer> getHeaderMap() {
		Map<String, Integer> headerMap = new HashMap<String, Integer>();
		if (!hasHeader || spreadsheetTable.isEmpty()) {
			return headerMap;
		}

		for (int i = 0; i < spreadsheetTable.get(0).size(); i++) {
			// Values are 0-based column indexes. If a header name repeats, the later column
			// replaces the earlier one.
			headerMap.put(spreadsheetTable.get(0).get(i), i);
		}

		return headerMap;
	}

	/**
	 * get a List<String> representing all of the values in this row
	 * 
	 * @param row
	 * @return
	 */
	public List<String> getRow(int row) {
		if (hasHeader) {
			// Rows are 1-based data rows. With a header, row 1 becomes 2 and reads table index 1,
			// skipping the header at index 0.
			row++; // skip header row
		}
		// A row out of range gives null rather than an exception.
		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		return spreadsheetTable.get(row - 1);
	}

	/**
	 * Get data at row/col as a Date (which likely was a date or DateTime in the
	 * spreadsheet)
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	protected Date getDateAt(int row, int col) {
		if (hasHeader) {
			row++; // skip header row
		}
		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if ((col < 1) || (col > rowData.size())) {
			return null;
		}

		String cellData = rowData.get(col - 1);

		if (cellData == null) {
			return null;
		}

		if (cellData.trim().length() == 0) {
			return null;
		}

		Double num = null;
		try {
			num = Double.parseDouble(cellData);
		} catch (NumberFormatException exc) {
			return null;
		}

		// The cell must hold a spreadsheet serial day number, which DateUtil turns into a
		// Date. Text such as a formatted date string gives null.
		return DateUtil.getJavaDate(num);
	}

	/**
	 * Get data at row/col as a Date in the format specified where pattern is a
	 * legal {@link SimpleDateFormat} format
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public Date getDateAt(int row, int col, String pattern) {
		if (hasHeader) {
			row++; // skip header row
		}
		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if ((col < 1) || (col > rowData.size())) {
			return null;
		}

		String cellData = rowData.get(col - 1);

		if (cellData == null || cellData.trim().isEmpty()) {
			return null;
		} else {
			try {
				// A new formatter is built on each call and parses with its default leniency.
				// Month names are English whatever the default locale. Unparseable text gives null.
				return new SimpleDateFormat(pattern, java.util.Locale.ENGLISH).parse(cellData);
			} catch (ParseException exc) {
				return null;
			}
		}
	}

	/**
	 * method to get a String representation of the data at (row,col) if there
	 * is no data, or the col row combination is not valid, return null
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public String getValueAt(int row, int col) {
		if (hasHeader) {
			row++; // skip header row
		}

		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if ((col < 1) || (col > rowData.size())) {
			return null;
		}

		// Stupid spreadsheets like to leave spaces in cells
		// so determine that if the cell is empty, treat as null
		String cellData = rowData.get(col - 1);

		if (cellData == null) {
			return null;
		}

		if (cellData.trim().length() == 0) {
			return null;
		}

		// Text is returned untrimmed; only a cell that is all whitespace becomes null.
		return cellData;
	}

	public Integer getIntValueAt(int row, int col) {
		if (hasHeader) {
			row++; // skip header row
		}

		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if ((col < 1) || (col > rowData.size())) {
			return null;
		}

		String cellData = rowData.get(col - 1);

		if (cellData == null) {
			return null;
		}

		if (cellData.trim().length() == 0) {
			return null;
		}

		try {
			// parseInt does not trim, so " 12" gives null. A value outside the int range also
			// gives null.
			return Integer.parseInt(cellData);
		} catch (NumberFormatException exc) {
			return null;
		}

	}

	protected Double getDoubleValueAt(int row, int col) {
		if (hasHeader) {
			row++; // skip header row
		}

		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if ((col < 1) || (col > rowData.size())) {
			return null;
		}

		String cellData = rowData.get(col - 1);

		if (cellData == null) {
			return null;
		}

		if (cellData.trim().length() == 0) {
			return null;
		}

		try {
			// parseDouble ignores surrounding whitespace, so " 1.5" parses to 1.5.
			return Double.parseDouble(cellData);
		} catch (NumberFormatException exc) {
			return null;
		}

	}

	public String getStringValueAt(int row, int col) {
		if (hasHeader) {
			row++; // skip header row
		}

		if ((row < 1) || (row > spreadsheetTable.size())) {
			return null;
		}

		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if ((col < 1) || (col > rowData.size())) {
			return null;
		}

		String cellData = rowData.get(col - 1);

		if (cellData == null) {
			return null;
		}

		if (cellData.trim().length() == 0) {
			return null;
		}

		return cellData;
	}
}
