package com.bbn.login;

interface IRemoting {
	void writeSharePrefrence(boolean write);
	void writeSharePrefrenceLockEnable(boolean write);
}
