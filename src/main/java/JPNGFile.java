/**
 * One image's table entry: its pixel width and height, plus the byte offset and length of its
 * data.
 */
class JPNGFile
{
	int width,height,offset,length;
}
