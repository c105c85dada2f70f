/*
 * Holds a label, detail text and an image URI built as an android.resource drawable path inside
 * the app's own package.
 */
package co.kr.tortara.tapsonic_cn;

final class ResourceItem
{   
    private String label = null;
    private String detail = null;
    private String imageUri = null; 
    
    private String resourcePrefix = "android.resource://co.kr.tortara.tapsonic_cn/drawable/";
    
    /**
     * Removes the last four characters of imageUri as a file extension, so "cover.png" becomes the
     * prefix plus "cover". A name shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    public ResourceItem(final String title, final String detail, final String imageUri) 
    {
        this.label = title;
        this.detail = detail;
        // 파일 확장자(4글자)를 떼고 리소스 경로로 만든다
        this.imageUri = this.resourcePrefix + imageUri.substring(0, imageUri.length() - 4);
    }    
    
    public final String getLabel() 
    {
        return this.label;
    }
    
    public final String getDetail() 
    {
        return this.detail;
    }
    
    public final String getImageUri() 
    {
        return this.imageUri;
    }
    	
    @Override
	protected final void finalize() throws Throwable
	{
    	this.getClass().getName();
		
		super.finalize();
	}
}
