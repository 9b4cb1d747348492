/*
 * Reads CPU and GPU temperatures from the Linux thermal zones under /sys/class/thermal. On the
 * first call, each getter scans the thermal_zoneN directories, matches each zone's type text
 * against its flag list, runs chmod on the matching temp files and caches their paths. A scan that
 * finds nothing sets a fail flag, so later calls return 0 without rescanning. Each getter then
 * reads the first line of every cached file, converts millidegree values to degrees and returns
 * the mean of the non-negative readings.
 */
package com.meldelix.basic.model;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 用于获取CPU和GPU的温度
 */
public class MeldelixTemp {

	/**
	 * Matched as lower-case substrings of a zone's type line; any one flag found makes it a CPU
	 * zone.
	 */
	private String[] cpuTypeFlags = { "cpu", "mtktscpu", "tsens_tz_sensor", "exynos" };
	private String[] gpuTypeFlags = { "gpu" };

	/**
	 * Cached temp file paths; stays null until a matching zone is found, so null after a scan
	 * means none matched.
	 */
	private ArrayList<String> cpuFilePathList = null;
	private ArrayList<String> gpuFilePathList = null;

	/**
	 * Set when a scan ends with no matching zone; getCpuTemp then returns 0 and never rescans for
	 * this instance.
	 */
	private boolean isGetCpuTempFail = false;
	private boolean isGetGpuTempFail = false;

	/**
	 * 获取CPU温度
	 */
	public float getCpuTemp() {
		float temperature = 0;

		// Scans only on the first call or while the list is empty, so repeated calls reuse the
		// cached paths.
		initCpuFilePathList();

		if (!isGetCpuTempFail) {			
			float totalTemp = 0;
			int tempCount = 0, cpuFilePathListSize = cpuFilePathList.size();
			float minCpuTemp = 0, maxCpuTemp = 0;
			float currentTemp = 0;

			// 调试信息
			List<String> debugMsgList = new ArrayList<String>();

			BufferedReader br = null;

			try {
				for (int i = 0; i < cpuFilePathListSize; i++) {
					String tempFilePath = cpuFilePathList.get(i);
					// If a cached path can't be opened, FileNotFoundException leaves the loop and
					// the rest are skipped; the mean then covers only the files read before it.
					br = new BufferedReader(new FileReader(tempFilePath));
					if (br != null) {
						String line = br.readLine();
						br.close();
						if (line != null) {
							String temp = line;
							// A value with no decimal point above 100 is taken as millidegrees:
							// "45000" gives 45.0, while "85" stays 85 and "38.5" is parsed as is.
							if (!temp.contains(".")) {
								currentTemp = Float.parseFloat(temp);
								// 以毫摄氏度表示的值换算为摄氏度
								if (currentTemp > 100) {
									currentTemp = (float) (currentTemp / 1000.0);
								}
							} else {
								currentTemp = Float.parseFloat(temp);
							}

							// Negative readings are left out of both the sum and the count.
							if (currentTemp < 0) {
								continue;
							}

							// Running sum and count feed the mean below, e.g. readings 40 and 50
							// give 45.
							totalTemp += currentTemp;
							tempCount += 1;

							if (minCpuTemp == 0) {
								minCpuTemp = currentTemp;
							}

							if (currentTemp > maxCpuTemp) {
								maxCpuTemp = currentTemp;
							}

							if (currentTemp < minCpuTemp) {
								minCpuTemp = currentTemp;
							}
						}
					}
				}

				if (br != null) {
					br.close();
				}
			} catch (FileNotFoundException fnfe) {
				debugMsgList.add(fnfe.toString());
			} catch (Exception e) {
				// Any other failure, such as a line Float.parseFloat rejects, also ends the loop
				// early.
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			temperature = tempCount > 0 ? totalTemp / tempCount : 0; // 0 when no file gave a reading
		}

		return temperature;
	}

	/**
	 * 获取GPU温度
	 */
	public float getGpuTemp() {
		float temperature = 0;

		initGpuFilePathList();

		if (!isGetGpuTempFail) {
			float totalTemp = 0;
			// Same reading, unit and averaging rules as getCpuTemp.
			int tempCount = 0, gpuFilePathListSize = gpuFilePathList.size();
			float currentTemp = 0;

			// 调试信息
			List<String> debugMsgList = new ArrayList<String>();

			BufferedReader br = null;

			try {
				for (int i = 0; i < gpuFilePathListSize; i++) {
					String tempFilePath = gpuFilePathList.get(i);
					br = new BufferedReader(new FileReader(tempFilePath));
					if (br != null) {
						String line = br.readLine();
						br.close();
						if (line != null) {
							String temp = line;
							if (!temp.contains(".")) {
								currentTemp = Float.parseFloat(temp);
								// 以毫摄氏度表示的值换算为摄氏度
								if (currentTemp > 100) {
									currentTemp = (float) (currentTemp / 1000.0);
								}
							} else {
								currentTemp = Float.parseFloat(temp);
							}

							if (currentTemp < 0) {
								continue;
							}						
	
							totalTemp += currentTemp;
							tempCount += 1;
						}
					}
				}

				if (br != null) {
					br.close();
				}
			} catch (FileNotFoundException fnfe) {
				debugMsgList.add(fnfe.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			temperature = tempCount > 0 ? totalTemp / tempCount : 0; // 0 when no file gave a reading
		}

		return temperature;
	}

	/**
	 * 初始化CPU FilePathList
	 */
	private void initCpuFilePathList() {
		// 判断路径集合list是否尚未初始化，或者无效（数量为0）
		if (cpuFilePathList == null || cpuFilePathList.size() <= 0) {
			// A failed earlier scan is final: the flag is never cleared, so no rescan happens.
			if (!isGetCpuTempFail) {
				BufferedReader br = null;

				try {
					// /sys/class/thermal/目录文件权限获取（如果已经开启了全权限就不用做这个）
					String dirPath = "/sys/class/thermal/";
					// Requests chmod 777 on the thermal directory before listing it; the command
					// runs asynchronously and its outcome is not checked.
					grantPermission(dirPath);

					// /sys/class/thermal/目录文件遍历，寻找有效的温度（CPU、GPU）文件路径，有些设备上的路径分为type和temp，用来判断温度的
					File tempDir = new File(dirPath);
					// Whole-name match keeps thermal_zone0, thermal_zone12 and so on, and drops
					// entries like cooling_device0.
					File[] listFiles = tempDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return Pattern.matches("thermal_zone[0-9]+", pathname.getName());
						}
					});

					// This return still passes through finally, which sets the fail flag because
					// the list is still null.
					if (listFiles == null) {
						return;
					}

					int listFilesSize = listFiles.length;
					String typeFilePath = null;
					String tempFilePath = null;

					for (int i = 0; i < listFilesSize; i++) {
						typeFilePath = listFiles[i].getPath() + "/type";
						tempFilePath = listFiles[i].getPath() + "/temp";

						// Only the first line of each zone's type file is compared against the
						// flags.
						br = new BufferedReader(new FileReader(typeFilePath));
						if (br == null) {
							continue;
						}

						String type = null;
						String line = br.readLine();
						br.close();
						if (line != null) {
							type = line;
						}

						// 如果满足 thermal_zone_type 测期待值
						if (type == null || !isCpuType(type)) {
							continue;
						}

						// Created lazily so a scan with no match leaves it null for the finally
						// check.
						if (cpuFilePathList == null) {
							cpuFilePathList = new ArrayList<String>();
						}

						// 授权
						grantPermission(tempFilePath);
						// Each matching zone's temp file is chmodded and cached for later reads.
						cpuFilePathList.add(tempFilePath);
					}

					if (br != null) {
						br.close();
					}
				} catch (Exception e) {
					// An unreadable type file ends the scan; paths already added are kept.
					e.printStackTrace();
				} finally {
					// Only an empty result marks failure; a partial list counts as success.
					if (cpuFilePathList == null) {
						isGetCpuTempFail = true;
					}

					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化GPU FilePathList
	 */
	private void initGpuFilePathList() {
		// 判断路径集合list是否尚未初始化，或者无效（数量为0）
		if (gpuFilePathList == null || gpuFilePathList.size() <= 0) {
			// Mirrors initCpuFilePathList, but zones are matched with isGpuType.
			if (!isGetGpuTempFail) {
				BufferedReader br = null;

				try {
					// /sys/class/thermal/目录文件遍历，寻找有效的温度（CPU、GPU）文件路径，有些设备上的路径分为type和temp，用来判断温度的
					File tempDir = new File("/sys/class/thermal/");
					File[] listFiles = tempDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return Pattern.matches("thermal_zone[0-9]+", pathname.getName());
						}
					});

					if (listFiles == null) {
						return;
					}

					int listFilesSize = listFiles.length;
					String typeFilePath = null;
					String tempFilePath = null;

					for (int i = 0; i < listFilesSize; i++) {
						typeFilePath = listFiles[i].getPath() + "/type";
						tempFilePath = listFiles[i].getPath() + "/temp";

						br = new BufferedReader(new FileReader(typeFilePath));
						if (br == null) {
							continue;
						}

						String type = null;
						String line = br.readLine();
						br.close();
						if (line != null) {
							type = line;
						}

						// 如果满足 thermal_zone_type 测期待值
						if (type == null || !isGpuType(type)) {
							continue;
						}

						if (gpuFilePathList == null) {
							gpuFilePathList = new ArrayList<String>();
						}

						// 授权
						grantPermission(tempFilePath);
						gpuFilePathList.add(tempFilePath);
					}

					if (br != null) {
						br.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (gpuFilePathList == null) {
						isGetGpuTempFail = true;
					}

					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 判断type标识是否属于CPU
	 * 
	 * @param type
	 */
	private boolean isCpuType(String type) {
		boolean result = false;
		// Null or empty type text is never a match.
		if (type == null || "".equals(type)) {
			return result;
		}

		// Lower-casing makes the match case-insensitive, e.g. "CPU-thermal" becomes "cpu-thermal"
		// and contains "cpu".
		String curType = type.toLowerCase();
		for (int i = 0; i < cpuTypeFlags.length; i++) {
			if (curType.contains(cpuTypeFlags[i])) {
				return true;
			}
		}

		return result;
	}

	/**
	 * 判断type标识是否属于GPU
	 * 
	 * @param type
	 */
	private boolean isGpuType(String type) {
		boolean result = false;
		if (type == null || "".equals(type)) {
			return result;
		}
	
		String curType = type.toLowerCase();
		// GPU zones are those whose lower-cased type contains "gpu", e.g. "GPU_therm".
		for (int i = 0; i < gpuTypeFlags.length; i++) {
			if (curType.contains(gpuTypeFlags[i])) {
				return true;
			}
		}
	
		return result;
	}

	/**
	 * 授权
	 * 
	 * @param filePath 文件路径
	 */
	private void grantPermission(String filePath) {
		// 赋予文件权限
		String[] args = { "chmod", "777", filePath };
		// 构造方法的参数也可以是一个list集合
		ProcessBuilder builder = new ProcessBuilder(args);
		if (builder != null) {
			try {
				// Starts chmod without waiting for it or reading its exit status; only a failure
				// to launch is reported.
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打印List<String>集合
	 * 
	 * @param list
	 */
	private void printArryList(List<String> list) {
		// Logs a header line, then each element on its own line; a null list logs just the header.
		BasicSDKLog.i("\u6253\u5370list------------------------");
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			BasicSDKLog.i(list.get(i));
		}
	}

}
