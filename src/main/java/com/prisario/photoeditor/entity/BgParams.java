package com.prisario.photoeditor.entity;

/**
 * The background settings of an editor's picture (kept by its view, saved by a panel before a
 * change and handed back to undo it). The panels only pass it on; what it holds is the views'.
 */
public class BgParams {
}
