package com.elrilor.view.plugplay.models;

/**
 * Information about a loaded chain of creatives; currently carries no data.
 */
public class ChainModel {

}
