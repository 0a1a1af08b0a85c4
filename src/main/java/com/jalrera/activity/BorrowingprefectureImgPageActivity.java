/*
 * Builds the page list for the loan-application image viewer from the image entries only, and
 * returns where the clicked entry falls among them.
 */
package com.jalrera.activity;

import java.util.List;

import com.jalrera.entity.BorrowingPrefectureImageEntity;

/**
 * 借款申请的图片大图，从点击的一张开始左右翻看（材料文件不在其中）
 * 传入：Borrowing 申请的照片或材料列表，position 点击的位置
 */
public class BorrowingprefectureImgPageActivity extends YiMaiMaiImgPageActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected int initUrls(List<String> urls) {
		List<BorrowingPrefectureImageEntity> data = (List<BorrowingPrefectureImageEntity>) getIntent().getSerializableExtra("Borrowing");
		int position = getIntent().getIntExtra("position", 0);
		int start = 0;
		for (int i = 0; i < data.size(); i++) {
			// matches() tests the whole string, so the type must be exactly ".jpg", ".jpeg" or
			// ".png" after lowercasing.
			if (data.get(i).getType().toLowerCase().matches("\\.(jpg|jpeg|png)")) {
				// Counts the images before the click: with images at 0 and 2 and a click on 3,
				// start is 2.
				if (i < position) {
					start++;
				}
				urls.add(data.get(i).getPath());
			}
		}
		return start;
	}
}
