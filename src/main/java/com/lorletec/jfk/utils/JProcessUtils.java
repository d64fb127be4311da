package com.lorletec.jfk.utils;

import android.util.StringBuilderPrinter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 直接在ANDROID环境执行脚步命令,比喻ls,netstat
 *
 */
public class JProcessUtils {
	private JProcessUtils(){}

	/**
	 * 执行成功,返回String 
	 * @param prog
	 * @return
	 * @throws Exception
	 */
	public static String execA(String prog) throws Exception{
		// A null or empty command is rejected before any process is started.
		if (JStringUtils.isEmpty(prog)) {
			throw new Exception("prog 参数不能为空");
		}
		// The command string is split on whitespace without shell parsing, so pipes and quoting
		// are not interpreted.
		Process proc = Runtime.getRuntime().exec(prog);
		final InputStream err = proc.getErrorStream();
		// Stderr is read and dropped on its own thread, so a full pipe never blocks the command.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (err.read() != -1) {
					}
				} catch (IOException e) {
				}
			}
		}).start();
		BufferedReader r=new BufferedReader(new InputStreamReader(proc.getInputStream()));
		StringBuilder sb=new StringBuilder();
		StringBuilderPrinter sp=new StringBuilderPrinter(sb);
		String line=null;
		// Blocks until the process closes its stdout, and each line gets a newline appended.
		try {
			while((line=r.readLine())!=null){
				sp.println(line);
			}
		} finally {
			// Closes the reader, and destroy() closes the process's other streams.
			r.close();
			proc.destroy();
		}
		return sb.toString();
	}
	
	public static BufferedReader execB(String prog) throws Exception{
		if (JStringUtils.isEmpty(prog)) {
			throw new Exception("prog 参数不能为空");
		}
		Process proc = Runtime.getRuntime().exec(prog);
		// The caller owns the returned reader and must read and close it.
		return new BufferedReader(new InputStreamReader(proc.getInputStream()));
	}
	
}
