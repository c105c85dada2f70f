/*
 * Scans a tabular process list for rows whose name column matches this application's process name,
 * skipping the header row and the current process's own ID. It returns null, not an empty vector,
 * when no match exists.
 */
package co.kr.tortara.util;

import android.app.Application;

import java.util.Vector;

public final class ProcessIdFinder {
	
	private static final int ROW_PID = 1;
	private static final int COL_ID = 8;
	
	private static int count = 0;
	
	/**
	 * 현재 프로세스와 같은 이름을 가진 다른 프로세스의 ID 목록을 리턴한다.
	 */
	public static Vector<Integer> findProcessIds(ProcessList processList, Application application) {
		
		Vector<Integer> processIds = null;
		
		for (int i = 0; i < processList.getRowCount(); i++) {
			
			// 첫 행은 헤더
			if (i == 0) {
				continue;
			}
			
			String[] row = processList.getRow(i);
			
			// Rows with fewer than nine columns are skipped because the name sits at index 8.
			if (COL_ID + 1 <= row.length) {
				
				int processId = Integer.valueOf(row[ROW_PID]);
				String processName = row[COL_ID];
				
				if (processName.equals(application.getApplicationInfo().processName)) {

					if (android.os.Process.myPid() == processId) {
						continue;
					}
					
					if (processIds == null) {
						processIds = new Vector<Integer>();
					}
					processIds.add(processId);
				}
			}
		}
		
		return processIds;
	}
	
}
