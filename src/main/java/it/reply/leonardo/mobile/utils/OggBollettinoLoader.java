/*
 * Application subclass holding process-wide state: one OggBollettinoBean, which cleanListaBeni
 * sets back to null, and a stop flag for server requests, both read and written through the
 * Application object.
 */
package it.reply.leonardo.mobile.utils;

import android.app.Application;

import it.reply.leonardo.mobile.model.OggBollettinoBean;

public class OggBollettinoLoader extends Application {

	boolean stopServerrequest=false;
	OggBollettinoBean listBeni=null;
	
	
	public void cleanListaBeni(){
		listBeni=null;
	}
	
	public OggBollettinoBean getListaBeni(){
		return listBeni;
	}
	
	public boolean isStopServerrequest() {
		return stopServerrequest;
	}
	
	public void setListaBeni(OggBollettinoBean listaBeni) {
		this.listBeni = listaBeni;
	}

	public void setStopServerrequest(boolean stopServerrequest) {
		this.stopServerrequest = stopServerrequest;
	}
}
