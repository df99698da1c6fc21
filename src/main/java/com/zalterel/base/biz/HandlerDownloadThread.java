package com.zalterel.base.biz;

/** Handler for page downloads; nothing is done through it yet. */
public class HandlerDownloadThread {
}
