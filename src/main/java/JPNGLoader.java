/*
 * Reads a packed resource that holds several images: a 4-byte header, then an 8-byte table entry
 * per image, then the image data. The constructor reads the table once, and each createImage call
 * reopens the resource, skips to one image's bytes and decodes them. Errors are logged rather than
 * thrown, and createImage returns null for an index outside the table or for a failed read.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class JPNGLoader 
{
	private String m_strResFile;
	private int    m_files; 
	private JPNGFile[] m_fileTable; 
	
	public JPNGLoader(String strResFile)
	{
		m_strResFile=strResFile;
		InitTable(strResFile);
	}

	private void InitTable(String strResFile)
	{
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(strResFile));
			if(in!=null)
			{
				in.readUnsignedShort();
				// Only the first byte of this field counts: bytes 0x09 0x00 read as 0x0900, and
				// the shift leaves 9.
				int flag=in.readUnsignedShort();
				flag>>=8;
				m_files=flag;
				System.out.println(strResFile + " ("+ m_files + " files)");
				short loByte=0,hiByte=0;
				m_fileTable=new JPNGFile[m_files];
				for(int i=0;i< m_files;i++)
				{
					m_fileTable[i]=new JPNGFile();
					m_fileTable[i].width=in.readUnsignedShort();
					// Keeps only the first of the two bytes, so 0x20 0x00 reads as 0x2000 and
					// shifts to 32.
					m_fileTable[i].width>>=8;
					m_fileTable[i].height=in.readUnsignedShort();
					m_fileTable[i].height>>=8;
					loByte= in.readByte();
					hiByte= in.readByte();
					// Little-endian: bytes 0x2C then 0x01 give 0x012C = 300. Masking with 0xFF
					// undoes the sign extension from readByte.
					m_fileTable[i].offset=(hiByte & 0x00FF)<<8 | loByte&0x00FF;
					loByte= in.readByte();
					hiByte= in.readByte();
					m_fileTable[i].length=(hiByte & 0x00FF)<<8 | loByte&0x00FF;
					System.out.println("Table id:"+ i +" w:" + m_fileTable[i].width +" h:" + m_fileTable[i].height + " of:"+m_fileTable[i].offset +" l:" + m_fileTable[i].length);
				}
				in.close();
				in=null;
			}
		}
		catch (Exception ex)
		{
			System.out.println("Exception during resource file load. Error message is '"+ex+"'.");
		}
	}
	
	public Image createImage(int idx)
	{
		if(idx<0||idx>=m_files) return null;

		Image img=null;
        try 
		{
        	InputStream is=getClass().getResourceAsStream(m_strResFile);
        	if(is!=null)
        	{
        		DataInputStream in=new DataInputStream(is);
        		System.out.println("createImage id:"+ idx +" w:" + m_fileTable[idx].width +" h:" + m_fileTable[idx].height + " of:"+m_fileTable[idx].offset +" l:" + m_fileTable[idx].length);
        		// Offsets count from the end of the table; with 9 entries the data starts at 4 +
        		// 72 = 76, so an offset of 300 begins at byte 376.
        		in.skipBytes(4+ 8* m_files + m_fileTable[idx].offset);
        		byte[] t_srcImg=new byte[m_fileTable[idx].length];
        		// Reads until the buffer is full; a file cut short throws rather than leaving the
        		// tail zeroed.
        		in.readFully(t_srcImg,0,m_fileTable[idx].length);
        		in.close();
        		img=Image.createImage(t_srcImg,0,m_fileTable[idx].length);
        		t_srcImg=null;
        	}
        }
        catch (Exception e) 
        {
            System.out.println("JPNGLoader::createImage() "+e.toString()+"'.");
        }
        
        return img;
	}
	
	int getFileNums()
	{
		return m_files;
	}
}
