/*
 * Gives a per-model millisecond offset that BgmPlayer subtracts from its latency estimate. The
 * string table is parsed into latencyMap on the first call. A model not in the table falls back to
 * the "DEFAULT" entry, or to 0 if that entry is missing.
 */
package co.kr.tortara.audioplayer;

import java.util.HashMap;

public final class DeviceLatency
{
	private static String[][] latencyTable =
		{
			{"SHW-M110S", "-40"},
			{"MB860", "40"},
			{"DEFAULT", "0"}
		};

	private static HashMap<String, Integer> latencyMap;
	
	static int getLatency(String device)
	{
		int value = 0;
		
		if (latencyMap == null)
		{
			if (latencyMap == null)
			{
				latencyMap = new HashMap<String, Integer>();
				
				for (String[] e : latencyTable)
				{					
					int latency = Integer.parseInt(e[1]);
					latencyMap.put(e[0], latency);
				}
			}
		}
		
		Integer latency = latencyMap.get(device);
		
		if (latency != null)
		{
			value = latency;
		}
		else
		{
			latency = latencyMap.get("DEFAULT");
			
			if (latency != null)
			{
				value = latency;
			}
		}
		
		return value;
	}	
}
